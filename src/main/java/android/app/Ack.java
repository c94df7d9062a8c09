package android.app;

import java.io.Serializable;

/** The object TaskService receives from the config server and keeps under its version. */
public class Ack implements Serializable {
    /**
     * A fixed value keeps serialized instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public int v;
}
