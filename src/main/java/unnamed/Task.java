/*
 * A plain data record with public fields that are read and written directly, plus a static table
 * of records that stays null until it is filled.
 */
package unnamed;

/**
 * One task record. The table is read with the scripts (GameConfig.loadScripts, /bin/script.bin).
 * state 0 is not taken, 1 taken (kills and pickups count), 99 target reached but not handed in;
 * scripts set the others (a handed-in task gets another state, e.g. 100). requiredText and maxText
 * hold numbers as text, "" meaning 0; reward is the reward line of the task screens.
 */
public final class Task {
    public static Task[] entries;

    public String title;
    public String text;
    public String requiredText;
    public String maxText;
    public String reward;
    public short state;
    public short amount;
}
