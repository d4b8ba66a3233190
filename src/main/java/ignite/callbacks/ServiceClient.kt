package ignite.callbacks

/** A part of the SDK that talks to the Ignite service. */
interface ServiceClient
