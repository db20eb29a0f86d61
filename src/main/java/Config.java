/**
 * Holds only compile-time constants, with no methods or state. javac copies static final
 * primitives and Strings with constant initializers into each class that uses them, so a changed
 * value reaches those classes only when they are recompiled. Several names in different groups
 * share a value, and changing one leaves the others as they were.
 */
public class Config
{
  static final int MODE_0 = 0;
  static final int MODE_1 = 1;
  static final int MODE_2 = 2;
  static final int MODE_3 = 3;
  static final int MODE_5 = 5;
  static final int MODE_6 = 6;
  static final int MODE_7 = 7;
  static final int MODE_8 = 8;
  static final int MODE_9 = 9;
  static final int MODE_10 = 10;
  static final int MODE_11 = 11;
  /**
   * javac may leave out a block guarded by an if on one of these when it is false, so flipping a
   * switch changes what is compiled, not just a runtime test.
   */
  static final boolean SWITCH_1 = false;
  static final boolean SWITCH_2 = true;
  static final boolean SWITCH_3 = false;
  static final boolean SWITCH_4 = false;
  static final boolean SWITCH_5 = false;
  static final boolean SWITCH_6 = false;
  /**
   * Here and in LIMIT_16, LIMIT_200 and LIMIT_32767, each value matches its suffix.
   */
  static final int LIMIT_10000 = 10000;
  static final int LIMIT_100 = 100;
  static final int LIMIT_1024 = 1024;
  static final int KIND_0 = 0;
  static final int KIND_1 = 1;
  static final int KIND_2 = 2;
  static final int KIND_3 = 3;
  static final int KIND_4 = 4;
  static final int KIND_5 = 5;
  static final int KIND_6 = 6;
  static final int KIND_7 = 7;
  /**
   * Declared long, so expressions that use it are computed in long arithmetic.
   */
  static final long DELAY = 300L;
  /**
   * -1 lies outside the 0 to 3 range of the other marks, so it can't be mistaken for one.
   */
  static final byte MARK_NONE = -1;
  static final byte MARK_0 = 0;
  static final byte MARK_1 = 1;
  static final byte MARK_2 = 2;
  static final byte MARK_3 = 3;
  /**
   * The values don't follow the suffixes: TIMING_2 and TIMING_5 are both 4, and TIMING_3 is 0.
   */
  static final int TIMING_1 = 1;
  static final int TIMING_2 = 4;
  static final int TIMING_3 = 0;
  static final int TIMING_4 = 2000;
  static final int TIMING_5 = 4;
  static final int TIMING_6 = 10;
  static final int TIMING_7 = 5000;
  /**
   * TUNING_2 and TUNING_5 are both 1, and TUNING_7 and TUNING_8 are both 10.
   */
  static final int TUNING_1 = 0;
  static final int TUNING_2 = 1;
  /**
   * 450 and 100 also appear as BALANCE_1, BALANCE_2, RATING_5 and RATING_6; each copy is a
   * separate constant.
   */
  static final int TUNING_3 = 450;
  static final int TUNING_4 = 100;
  static final int TUNING_5 = 1;
  static final int TUNING_6 = 3;
  static final int TUNING_7 = 10;
  static final int TUNING_8 = 10;
  static final int TUNING_9 = 25;
  static final int TUNING_10 = 1000;
  static final int TUNING_11 = 9000;
  static final int BALANCE_1 = 450;
  static final int BALANCE_2 = 100;
  static final int BALANCE_3 = 8;
  static final int BALANCE_4 = 4;
  static final int BALANCE_5 = 1;
  /**
   * BALANCE_6 and BALANCE_7 are both 3.
   */
  static final int BALANCE_6 = 3;
  static final int BALANCE_7 = 3;
  static final int BALANCE_8 = 1000;
  static final int BALANCE_9 = 2000;
  static final int RATING_1 = 0;
  static final int RATING_2 = 1;
  static final int RATING_3 = 3;
  static final int RATING_4 = 7;
  static final int RATING_5 = 450;
  static final int RATING_6 = 100;
  /**
   * LEVEL_2 and LEVEL_4 are both 1.
   */
  static final int LEVEL_1 = 0;
  static final int LEVEL_2 = 1;
  static final int LEVEL_3 = 3;
  static final int LEVEL_4 = 1;
  static final int LEVEL_5 = 6;
  static final int LEVEL_6 = 7;
  static final int LEVEL_7 = 2;
  /**
   * Runs without gaps from 0 to 25, each value equal to its suffix.
   */
  static final int STATE_0 = 0;
  static final int STATE_1 = 1;
  static final int STATE_2 = 2;
  static final int STATE_3 = 3;
  static final int STATE_4 = 4;
  static final int STATE_5 = 5;
  static final int STATE_6 = 6;
  static final int STATE_7 = 7;
  static final int STATE_8 = 8;
  static final int STATE_9 = 9;
  static final int STATE_10 = 10;
  static final int STATE_11 = 11;
  static final int STATE_12 = 12;
  static final int STATE_13 = 13;
  static final int STATE_14 = 14;
  static final int STATE_15 = 15;
  static final int STATE_16 = 16;
  static final int STATE_17 = 17;
  static final int STATE_18 = 18;
  static final int STATE_19 = 19;
  static final int STATE_20 = 20;
  static final int STATE_21 = 21;
  static final int STATE_22 = 22;
  static final int STATE_23 = 23;
  static final int STATE_24 = 24;
  static final int STATE_25 = 25;
  /**
   * Values repeat in pairs: SLOT_3 and SLOT_4 are 2, SLOT_5 and SLOT_6 are 3, and SLOT_7 and
   * SLOT_8 repeat 0 and 1.
   */
  static final int SLOT_1 = 0;
  static final int SLOT_2 = 1;
  static final int SLOT_3 = 2;
  static final int SLOT_4 = 2;
  static final int SLOT_5 = 3;
  static final int SLOT_6 = 3;
  static final int SLOT_7 = 0;
  static final int SLOT_8 = 1;
  /**
   * Every BASE constant is 0.
   */
  static final int BASE_1 = 0;
  static final int BASE_2 = 0;
  static final int BASE_3 = 0;
  static final int BASE_4 = 0;
  static final int BASE_5 = 0;
  static final int BASE_6 = 0;
  static final int BASE_7 = 0;
  static final int ACTION_0 = 0;
  static final int ACTION_1 = 1;
  static final int ACTION_2 = 2;
  static final int ACTION_3 = 3;
  static final int ACTION_4 = 4;
  static final int ACTION_5 = 5;
  static final int ACTION_6 = 6;
  static final int SIDE_0 = 0;
  static final int SIDE_1 = 1;
  static final int PHASE_0 = 0;
  static final int PHASE_1 = 1;
  static final int PHASE_2 = 2;
  static final int PHASE_30 = 30;
  /**
   * These are single bits, so they combine with | and are tested with &.
   */
  static final int BIT_1 = 1;
  static final int BIT_2 = 2;
  static final int BIT_4 = 4;
  static final int BIT_8 = 8;
  /**
   * Each COMBO value is two of the bits above ORed together: 5 is 4 | 1, 6 is 4 | 2, 9 is 8 | 1
   * and 10 is 8 | 2.
   */
  static final int COMBO_5 = 5;
  static final int COMBO_6 = 6;
  static final int COMBO_9 = 9;
  static final int COMBO_10 = 10;
  static final int BIT_16 = 16;
  static final int STEP_0 = 0;
  static final int STEP_1 = 1;
  static final int STEP_2 = 2;
  static final int STEP_3 = 3;
  static final int STEP_4 = 4;
  static final int STEP_5 = 5;
  /**
   * Same single-bit values as BIT_1 to BIT_16.
   */
  static final int MASK_1 = 1;
  static final int MASK_2 = 2;
  static final int MASK_4 = 4;
  static final int MASK_8 = 8;
  static final int MASK_16 = 16;
  /**
   * COUNT_2, COUNT_3 and COUNT_4 are all 1.
   */
  static final int COUNT_1 = 4;
  static final int COUNT_2 = 1;
  static final int COUNT_3 = 1;
  static final int COUNT_4 = 1;
  static final int COUNT_5 = 2;
  static final int COUNT_6 = 9;
  static final int COUNT_7 = 5;
  static final int PERIOD_1 = 2000;
  static final int PERIOD_2 = 100;
  static final int PERIOD_3 = 500;
  static final int PERIOD_4 = 3;
  static final int PERIOD_5 = 15;
  static final int WAVE_1 = 0;
  static final int WAVE_2 = 3;
  static final int WAVE_3 = 1500;
  /**
   * KEY_NONE is the empty set, and the rest are distinct single bits, so several can be held in
   * one int and tested with &.
   */
  static final int KEY_NONE = 0;
  static final int KEY_1 = 1;
  static final int KEY_2 = 2;
  static final int KEY_4 = 4;
  static final int KEY_8 = 8;
  static final int KEY_16 = 16;
  static final int KEY_32 = 32;
  static final int KEY_64 = 64;
  static final int KEY_128 = 128;
  static final int ITEM_0 = 0;
  static final int ITEM_1 = 1;
  static final int ITEM_2 = 2;
  static final int ITEM_3 = 3;
  static final int ITEM_4 = 4;
  static final int ITEM_5 = 5;
  static final int ITEM_6 = 6;
  static final int TRACK_0 = 0;
  static final int TRACK_1 = 1;
  static final int TRACK_2 = 2;
  static final int TRACK_7 = 7;
  static final int MENU_0 = 0;
  static final int MENU_1 = 1;
  static final int MENU_2 = 2;
  static final int MENU_3 = 3;
  static final int MENU_4 = 4;
  static final int MENU_5 = 5;
  static final int MENU_6 = 6;
  /**
   * Continues the key bits, jumping from 16384 (bit 14) to 65536 (bit 16).
   */
  static final int KEY_256 = 256;
  static final int KEY_512 = 512;
  static final int KEY_1024 = 1024;
  static final int KEY_2048 = 2048;
  static final int KEY_4096 = 4096;
  static final int KEY_8192 = 8192;
  static final int KEY_16384 = 16384;
  static final int KEY_65536 = 65536;
  static final int KEY_131072 = 131072;
  static final int KEY_262144 = 262144;
  /**
   * 9873407 is 0x96A7FF, and MIDP's Graphics.setColor(int) reads such a value as 0xRRGGBB. The
   * other COLOR and SHADE values likewise equal the hex in their names.
   */
  static final int COLOR_96A7FF = 9873407;
  static final int MARGIN_0 = 0;
  static final int MARGIN_10 = 10;
  static final int COLOR_A0A0A0 = 10526880;
  static final int COLOR_606060 = 6316128;
  static final int COLOR_FF6060 = 16736352;
  /**
   * Same value as COLOR_606060.
   */
  static final int SHADE_606060 = 6316128;
  static final int NUMBER_1235 = 1235;
  static final int CELL_ORIGIN = 0;
  /**
   * Square: width and height are both 32.
   */
  static final int CELL_WIDTH = 32;
  static final int CELL_HEIGHT = 32;
  static final int PANEL_0 = 0;
  static final int PANEL_1 = 1;
  static final int PANEL_2 = 2;
  static final int PANEL_3 = 3;
  static final int PANEL_50 = 50;
  static final int ALIGN_0 = 0;
  static final int ALIGN_1 = 1;
  static final int ALIGN_2 = 2;
  static final int ALIGN_3 = 3;
  static final int TEXT_0 = 0;
  static final int TEXT_2 = 2;
  static final int TEXT_16 = 16;
  static final int TEXT_3 = 3;
  /**
   * Typed short, unlike most constants here, as is STORE_6.
   */
  static final short STORE_1 = 8;
  static final int STORE_2 = 100;
  static final int STORE_3 = 4;
  /**
   * 32768 is one more than Short.MAX_VALUE, so it wraps to -32768 if cast to short.
   */
  static final int STORE_4 = 32768;
  static final int STORE_5 = 8;
  static final short STORE_6 = 22;
  static final String CONFIG_STORE = "divcfg";
  static final String SAVE_STORE = "divsv";
  static final int OPTION_1 = 1;
  static final int OPTION_2 = 2;
  static final int OPTION_3 = 3;
  static final int LIMIT_16 = 16;
  static final int LIMIT_200 = 200;
  /**
   * Equal to Short.MAX_VALUE.
   */
  static final int LIMIT_32767 = 32767;
  static final int COLOR_999966 = 10066278;
  static final int ANIM_0 = 0;
  static final int ANIM_1 = 1;
  static final int ANIM_2 = 2;
  static final int ANIM_3 = 3;
  static final int ANIM_4 = 4;
  static final int ANIM_5 = 5;
  static final int ANIM_6 = 6;
  static final int ANIM_7 = 7;
  /**
   * All are shorts; FRAME_3, FRAME_6, FRAME_7 and FRAME_8 are all 2.
   */
  static final short FRAME_1 = 0;
  static final short FRAME_2 = 1;
  static final short FRAME_3 = 2;
  static final short FRAME_4 = 6;
  static final short FRAME_5 = 4;
  static final short FRAME_6 = 2;
  static final short FRAME_7 = 2;
  static final short FRAME_8 = 2;
  /**
   * LAYOUT_1 and LAYOUT_4 are both 10.
   */
  static final int LAYOUT_1 = 10;
  static final int LAYOUT_2 = 161;
  static final int LAYOUT_3 = 50;
  static final int LAYOUT_4 = 10;
  static final int LAYOUT_5 = 2;
  static final int LAYOUT_6 = 300;
  static final int TOGGLE_0 = 0;
  static final int TOGGLE_1 = 1;
  static final int VIEW_1 = 4;
  static final int VIEW_2 = 188;
  static final int VIEW_3 = 168;
  static final int VIEW_4 = 3;
  /**
   * Runs from 0 to 21 in order, each value equal to its suffix.
   */
  static final int SPRITE_0 = 0;
  static final int SPRITE_1 = 1;
  static final int SPRITE_2 = 2;
  static final int SPRITE_3 = 3;
  static final int SPRITE_4 = 4;
  static final int SPRITE_5 = 5;
  static final int SPRITE_6 = 6;
  static final int SPRITE_7 = 7;
  static final int SPRITE_8 = 8;
  static final int SPRITE_9 = 9;
  static final int SPRITE_10 = 10;
  static final int SPRITE_11 = 11;
  static final int SPRITE_12 = 12;
  static final int SPRITE_13 = 13;
  static final int SPRITE_14 = 14;
  static final int SPRITE_15 = 15;
  static final int SPRITE_16 = 16;
  /**
   * Same value as SPRITE_16.
   */
  static final int SPRITE_16_ALIAS = 16;
  static final int SPRITE_17 = 17;
  static final int SPRITE_18 = 18;
  static final int SPRITE_19 = 19;
  static final int SPRITE_20 = 20;
  static final int SPRITE_21 = 21;
  static final int RESET_0 = 0;
  /**
   * These are constant true, so an if on one always takes its branch and javac keeps only that
   * branch.
   */
  static final boolean FEATURE_1 = true;
  static final boolean FEATURE_2 = true;
  static final boolean FEATURE_3 = true;
  static final int NUMBER_2001 = 2001;
}
