package dict;

/**
 * Names of the dictionary files that the engine keeps in the master dictionary folder
 * ({@code <data>/dicset/master/}), which the dictionary backup saves and the restore puts back.
 */
public final class DictFiles {
    /** The learning dictionary's files. */
    public static final String[] dictFileNames = {"learning_dictionary.db"};

    /** The user dictionary's files. */
    public static final String[] extraDictFileNames = {"user_dictionary.db"};

    /** Folder of the files, under the engine's data folder. */
    public static final String MASTER_FOLDER = "dicset/master";

    /** Not instantiated. */
    private DictFiles() {
    }
}
