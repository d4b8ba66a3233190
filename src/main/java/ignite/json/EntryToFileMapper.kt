package ignite.json

import java.io.File
import java.util.zip.ZipEntry

/** Pairs an archive entry with the file it unpacks to under [dir]. */
class EntryToFileMapper(private val dir: File) : (ZipEntry) -> Pair<ZipEntry, File> {
    override fun invoke(entry: ZipEntry) = entry to File(dir, entry.name)
}

/** Keeps the entries that are files and unpack inside their folder. */
object EntryFilter : (Pair<ZipEntry, File>) -> Boolean {
    override fun invoke(pair: Pair<ZipEntry, File>): Boolean {
        val (entry, file) = pair
        val dir = file.parentFile ?: return false
        return !entry.isDirectory && file.canonicalPath.startsWith(dir.canonicalPath + File.separator) &&
            (dir.exists() || dir.mkdirs())
    }
}
