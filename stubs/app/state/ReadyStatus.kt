// Stand-in for the consent SDK (outside code no registry serves): the state once it is ready.
package app.state

class ReadyStatus(val shouldCollectConsent: Boolean)
