package unnamed;

/**
 * Superclass of ShopScreen. ShopScreen keeps all its state and methods static, so nothing here is used.
 */
public abstract class BaseScreen {
}
