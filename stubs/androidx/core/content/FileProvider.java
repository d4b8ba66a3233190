// Stand-in for androidx.core's FileProvider (no served jar here): only getUriForFile, which the
// install-service client calls. It gives the content uri a FileProvider under that authority
// would give for the file; it serves no files.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("root").appendEncodedPath(file.getAbsolutePath().substring(1)).build();
    }
}
