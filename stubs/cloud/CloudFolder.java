// Stand-in for the Dropbox and Google Drive accounts (sign-in and cloud storage): it keeps the files in <filesDir>/cloud/<service>/.
package cloud;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CloudFolder {
    private final File m_folder;

    public CloudFolder(Context context, String service) {
        m_folder = new File(new File(context.getFilesDir(), "cloud"), service);
    }

    /** Stores a copy of the file under its name. */
    public void upload(File file) throws IOException {
        m_folder.mkdirs();
        copy(file, new File(m_folder, file.getName()));
    }

    /** Copies the stored file to dest; false when there is none. */
    public boolean download(String name, File dest) throws IOException {
        File file = new File(m_folder, name);
        if (!file.exists()) {
            return false;
        }
        copy(file, dest);
        return true;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
