/**
 * These static final primitives are inlined into callers at compile time, so changing one means
 * recompiling every user.
 */
public class GameConstants {
    static final int FRAME_LIMIT = 5;
    /**
     * Width of the visibility window that Enemy's update methods test against, starting at
     * scrollOffset. Changing it moves where enemies are shown and, for ground and walker enemies,
     * which attacks count as on screen.
     */
    static final int SCREEN_WIDTH = 176;
    static final int SCREEN_HEIGHT = 208;
    static final int PLAYFIELD_WIDTH = 176;
    static final int PLAYFIELD_HEIGHT = 208;
    static final String PATH_SEPARATOR = "/";
    static final int DIR_NONE = 0;
    static final int STATE_IDLE = 0;
    static final int KIND_NONE = 0;
    /**
     * KIND_NONE to KIND_SEVEN are the consecutive codes 0 to 7; renumbering one changes the value
     * every user compares against.
     */
    static final int KIND_ONE = 1;
    static final int KIND_TWO = 2;
    static final int KIND_THREE = 3;
    static final int KIND_FOUR = 4;
    static final int KIND_FIVE = 5;
    static final int KIND_SIX = 6;
    static final int KIND_SEVEN = 7;
    static final int STATE_RUN = 1;
    static final int STATE_JUMP = 2;
    static final int NO_VALUE = -1;
    static final int NONE_SELECTED = 0;
    static final int ITEM_COUNT = 11;
    static final int TEXT_LINES = 6;
    static final int MENU_ITEMS = 9;
    static final int BAR_HEIGHT = 45;
    static final int ICON_SIZE = 13;
    static final int FLAG_NONE = 0;
    static final int MAP_WIDTH = 192;
    static final int MAP_HEIGHT = 92;
    static final int TILE_SIZE = 8;
    static final int FONT_HEIGHT = 31;
    static final int PAD_SMALL = 5;
    static final int DIALOG_WIDTH = 51;
    static final int PAD_MEDIUM = 5;
    static final int ROW_HEIGHT = 29;
    static final int PAD_LARGE = 5;
    static final int OFFSET_NONE = 0;
    static final int PANEL_HEIGHT = 43;
    static final int SPEED_SLOW = 7;
    static final int SPEED_NORMAL = 1;
    static final int MAP_SIZE_LARGE = 193;
    static final int GRID_STEP = 10;
    static final int SPEED_FAST = 7;
    static final short SPRITE_MARGIN = 10;
    static final short SPRITE_PAD = 10;
    static final short HUD_Y = 100;
    static final short HUD_X = 80;
    static final short MIN_SPACING = 60;
}
