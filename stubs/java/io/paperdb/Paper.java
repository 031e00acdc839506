// Stand-in for Paper (io.paperdb): a key-value store on files, one Java-serialized file per key
// under <files dir>/paper, so values outlive a screen.
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {
    private static File dir;

    public static synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), "paper");
    }

    public static synchronized Book book() {
        // Without init this stub throws IllegalStateException, unlike Paper, which throws its own
        // PaperDbException; this stub also builds a new Book on every call rather than reusing a
        // cached one.
        if (dir == null) throw new IllegalStateException("Paper.init is not called");
        return new Book(dir);
    }
}
