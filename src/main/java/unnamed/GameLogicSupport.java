package unnamed;

/** GameLogicSupport is Monster's name for FrameData (its presets). */
public final class GameLogicSupport extends FrameData {
}
