package unnamed;

/** Input is ShopScreen's name for KeyInput. */
public final class Input extends KeyInput {
}
