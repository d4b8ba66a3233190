/*
 * Holds a Block together with a Long afterVersion value.
 */
package versioned

import app.function.Block

class VersionedBlock(val afterVersion: Long, val block: Block)
