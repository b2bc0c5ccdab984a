/*
 * Two shared flags read together; both start false and nothing here sets them.
 */
package unnamed;

/**
 * Both set: menu frames open at full size at once, without the growing animation.
 */
public final class MenuState {
    public static boolean instantOpenEnabled;
    public static boolean instantOpenActive;
}
