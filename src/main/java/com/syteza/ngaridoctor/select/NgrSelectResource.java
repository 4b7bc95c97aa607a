package com.syteza.ngaridoctor.select;

import com.syteza.ngaridoctor.nnzhys.R;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class NgrSelectResource {
    private NgrSelectResource() {
    }

    public static final class id {
        private id() {
        }


    }

    public static final class layout {
        private layout() {
        }


    }

    public static final class string {
        private string() {
        }


    }
}
