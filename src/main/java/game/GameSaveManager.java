package game;

/** ShopScreen's other name for SaveManager. */
public final class GameSaveManager {

    // callers' name for SaveManager.saveRecord()
    public static boolean saveRecord(String recordName, int offset) {
        return SaveManager.saveRecord(recordName, offset);
    }
}
