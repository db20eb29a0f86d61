import javax.microedition.lcdui.Graphics;

public class GameScreen extends Player {

	static int t;
	static int x, y;
	static int u, v;
    static short i;
    static int maxLives;
    static int life_n;
    static AnimatedSprite life;
    static int lifeH;
    static int spacing;
    static int screenY;
    static int keyBit;
    static short x0;
    static int score, curv, curle;
    static int st = -1;
    static AnimatedSprite ms, ms1, ms2;
    static long t2, t3;
    static int x1, x2;
    static int[] slots;
    static int y0, w0;
    static int emoS, emoW;

    public GameScreen(FrameSet a, short d1, short d2) {
		super(a, d1, d2);
		screenY = GameConstants.SCREEN_HEIGHT;
		initbit();
	}
	public void initbit() {
        keyBit = 0;
        bit.setPosition(cX, cY);
        bit.setVisible(true);
    	t = bit.getHeight2() * 3 / 4;
    	x0 = 0;
    	y0 = bit.getWidth() / 2;
    	w0 = bit.getHeight() / 2;
	}
    public void paint(Graphics g) {
        x = 4;
        y = 206 - lifeH;
        for (i = (short) life_n; i > 0; x += spacing + 2, i--) {
            life.setPosition(x, y);
            life.paint(g);
        }
        // Uses the x left by the loop, which is the slot just after the last remaining life, so
        // this block must come before paintNum, which overwrites the static x. fire() raises
        // screenY to the icon row, and the spent icon then falls 2 px per frame until it reaches
        // 208.
        if (screenY < GameConstants.SCREEN_HEIGHT) {
            screenY += 2;
            life.setPosition(x, screenY);
            life.paint(g);
        }
        // information
        paintNum(g, score, 173, 206, Graphics.BOTTOM | Graphics.RIGHT);
        if (st >= 0) {
        	paintNum(g, curle, 173, st, Graphics.BOTTOM | Graphics.RIGHT);
            // showPopup sets st to 192, and the popup then climbs 5 px per frame for 39 frames until st
            // goes negative.
            st -= 5;
        }
        //HP
        if (GameScreen2.menuChoice == 1) {
	        g.setColor(0x606060);	// グレー
	        g.drawRect(3, 187, 168, 4);	// frame
	        g.setColor(0xff6060);	// 赤
	        // GameScreen2.scoreLimit must be nonzero here. At curv == fl2 the bar is 167 px wide, inside the
	        // 168 px frame. At curv 0 or below the width is negative.
	        g.fillRect(4, 188, 168 * curv / GameScreen2.scoreLimit - 1, 3);
	    }
        if (ms != null) {
            // paint an emotion on the both side.
            if (t2 > GameCanvas.lastFrameTime) {
                // onPointer resets x1 to 0, so the icon slides in to 10 over 5 frames while t2 is
                // still ahead of GameCanvas.lastFrameTime.
                if (x1 < 10) {
						x1 += 2;
				}
                ms.setPosition(x1, 50);
                ms.paint(g);
            }
            if (t3 > GameCanvas.lastFrameTime) {
                if (x2 > 161) {
                        x2 -= 2;
                }
                ms1.setPosition(x2, 50);
                ms1.paint(g);
            }
        }
        if (GameScreen2.menuChoice == 0) {
        	paintTime(g, (int)(GameScreen2.gameStartTime - GameCanvas.lastFrameTime), 2, 2, Graphics.TOP | Graphics.LEFT);
        } else {
        	paintTime(g, (int)(GameCanvas.lastFrameTime - GameScreen2.elapsedStartMs), 2, 2, Graphics.TOP | Graphics.LEFT);
        }
	    bit.setPosition(cX - y0 - GameScreen2.scrollOffset, cY - w0);
	    bit.paint(g);
    }

    static void paintNum(Graphics g, int value, int px, int py, int anchor) {
        // Any IndexOutOfBoundsException while drawing ends the number quietly, and digits already
        // painted stay on screen.
        try {
            // Only the magnitude is shown, because there is no sign glyph.
            if (value < 0) {
                value = -value;
			}
            if ((anchor & Graphics.BOTTOM) != 0) py -= emoW;
            else if ((anchor & Graphics.VCENTER) != 0) py -= emoW / 2;
            if ((anchor & (Graphics.LEFT | Graphics.HCENTER)) != 0) {
                // count the digits
                x = value;
                Player.digitCount = 0;
                do {
                    Player.digitCount++;
                    x /= 10;
                } while (x > 0);
                // Digits are painted rightmost first, so px has to end at the right edge. LEFT
                // shifts it by the full width and HCENTER by half.
                if ((anchor & Graphics.LEFT) != 0) px += Player.digitCount * emoS;
                else px += Player.digitCount * emoS / 2;
            }
            // For example, 305 with emoS 8 and px 173 paints 5, 0 and 3 at x 165, 157 and 149.
            int digitX = px - emoS;
            do {
                ms2.setFrame(value % 10);
                ms2.setPosition(digitX, py);
                ms2.paint(g);
                digitX -= emoS;
                value /= 10;
            } while (value > 0);
        } catch(IndexOutOfBoundsException e) {}
    }
	/*
	 * Time表示
	 */
    static void paintTime(Graphics g, int value, int px, int py, int anchor) {
        try {
            int j;

            if(value < 0) value = 0;
            if((anchor & Graphics.BOTTOM)!=0) py-=emoW; else if((anchor & Graphics.VCENTER)!=0) py-=emoW/2;
            // LEFT moves px right past all eight glyphs, so px becomes the left edge. HCENTER moves
            // it half that far, centring the time on px.
            if((anchor & Graphics.LEFT)!=0) px+=8*emoS; else if((anchor & Graphics.HCENTER)!=0) px+=4*emoS;
            // frame 10 is the separator

            ms2.setFrame((j=value/1000)%10);ms2.setPosition(px-=emoS,py);ms2.paint(g);
            ms2.setFrame((j/=10)%6);ms2.setPosition(px-=emoS,py);ms2.paint(g);
            ms2.setFrame(10);ms2.setPosition(px-=emoS,py);ms2.paint(g);
            ms2.setFrame((j/=6)%10);ms2.setPosition(px-=emoS,py);ms2.paint(g);
            ms2.setFrame((j/=10)%6);ms2.setPosition(px-=emoS,py);ms2.paint(g);
            ms2.setFrame(10);ms2.setPosition(px-=emoS,py);ms2.paint(g);
            ms2.setFrame((j/=6)%10);ms2.setPosition(px-=emoS,py);ms2.paint(g);
            ms2.setFrame(j/10%10);ms2.setPosition(px-=emoS,py);ms2.paint(g);
        } catch(IndexOutOfBoundsException e) {}
    }

    public void onPointer(int aX) {
        if (ms == null || aX < 0 || aX > GameScreen2.mapWidthPx) {
			return;
		}
        if (aX < cX) {
                t2 = GameCanvas.lastFrameTime + 300L;
                x1 = 0;
        } else {
                t3 = GameCanvas.lastFrameTime + 300L;
                x2 = 171;
        }
    }
    public void onShow() {
        if (GameScreen2.soundOn) {
			GameCanvas.playSound(3);
		}
		life_n = maxLives;
        screenY = GameConstants.SCREEN_HEIGHT;
    }

	public void update() {
    	if (t5 > GameCanvas.lastFrameTime) {
			return;
		}
        // kn scales only the horizontal speed when lkg is 1 or 3, and only the vertical speed when
        // lkg is 0 or 2.
        u = (GameScreen2.lastKeyGroup == 3 || GameScreen2.lastKeyGroup == 1) ? spX * GameScreen2.repeatCount : spX;
        v = (GameScreen2.lastKeyGroup == 0 || GameScreen2.lastKeyGroup == 2) ? spY * GameScreen2.repeatCount : spY;
        // Bits 1, 2, 4 and 8 move left, right, up and down, clamped to 0..fl-1 and 0..fh-1.
        // Opposite bits cancel out but still set GameScreen2.needsRedraw.
        if ((keyBit & 1) != 0) {
            GameScreen2.needsRedraw = true;	// 移動があるので
            cX -= u;
            if(cX < 0) {
				cX = 0;
			}
        }
        if ((keyBit & 2) != 0) {
            GameScreen2.needsRedraw = true;
            cX += u;
            if(cX > GameScreen2.mapWidthPx - 1) {
				cX = GameScreen2.mapWidthPx - 1;
			}
        }
        if ((keyBit & 4) != 0) {
            GameScreen2.needsRedraw = true;
            cY -= v;
            if (cY < 0) {
				cY = 0;
			}
        }
        if ((keyBit & 8) != 0) {
            cY += v;
            GameScreen2.needsRedraw = true;
            if (cY > GameScreen2.screenHeight - 1) {
                cY = GameScreen2.screenHeight - 1;
			}
        }

    	switch (GameScreen2.menuChoice) {
    	case 0:
    		if (GameScreen2.gameStartTime < GameCanvas.lastFrameTime) {
    			GameScreen2.buildStatsMenu();
    			GameScreen2.state = GameScreen2.STATE_GAMEOVER;
    			GameScreen2.syncState();
    		}
    		break;
    	case 1:
    		if (curv <= 0) {
    			GameScreen2.gameStartTime = GameCanvas.lastFrameTime;
    			GameScreen2.buildStatsMenu();
    			GameScreen2.state = GameScreen2.STATE_GAMEOVER;
    			GameScreen2.syncState();
    		}
    		break;
    	default:
    		break;
    	}
    }

    // true if any of the given key bits is set
	static boolean chkbit(int v) {
    	return (keyBit & v) != 0;
    }
	static void ins(int vs, int du) {
    	// The du bits are cleared first and vs is set after, so a bit that is in both ends up set.
    	keyBit = (keyBit & ~du) | vs;
    }
	/**
	 * 攻撃
	 */
	public void fire() throws Exception {
        GameScreen2.statCounts[12]++;
        GameScreen2.statCounts[15]++;
		if (life_n <= 0) {
			if (GameScreen2.soundOn) {
				GameCanvas.playSound(2);
			}
			return;
        }
		if(GameScreen2.soundOn) {
			GameCanvas.playSound(1);
		}
		// A life is spent before the hit test, whether or not anything is hit.
		life_n--;
        screenY = 206 - lifeH;
        // Targets are tried in the order T, L, E, then W (W only above fh1). The first hitt
        // returning true ends the search, so one shot affects at most one object.
        for (i = 0; i < GameScreen2.bulletCount; i++) {
            if (GameScreen2.bullets[i].checkShotHit(cX, cY)) {
                return;
            }
        }
        for (i = 0; i < GameScreen2.enemyCount; i++) {
            if (GameScreen2.enemies[i].onTouch(cX, cY)) {
                return;
            }
        }
        for (i = 0; i < GameScreen2.platformCount; i++) {
            if (GameScreen2.platforms[i].checkStomp(cX, cY)) {
                return;
            }
        }
       if (cY < GameScreen2.playerStartY) {
            for (i = 0; i < GameScreen2.tileCount; i++) {
            	if (GameScreen2.tiles[i].checkHit(cX, cY)) {
            		return;
            	}
            }
        }
        GameScreen2.statCounts[15]--;
    }

    /*
     * スコア增加
     * @param n 加える值
     */
    static void showPopup(int n) {
    	score += n;
		curle = n;
		st = 192;
    }
    /**
     * 受けダメ
     * @param n0 スコア減少
     * @param n1 ライフ減少
     * @return 減少成功trueを返す
     */
    static boolean applyDamage(int n0, int n1) {
    	GameScreen2.statCounts[13]++;
       	switch (GameScreen2.menuChoice) {
		case 0:
    		score -= n0;
			// cuts[14] still adds the full n0 even when the score is clamped at 0.
			if(score < 0) {
				score = 0;
			}
    		GameScreen2.statCounts[14] += n0;
    		// Returns true whenever n0 is nonzero, even if the score was already 0.
    		return n0 != 0;
		case 1:
	        // curv is not clamped here. update() ends the stage once curv reaches 0 or below.
	        curv -= n1;
	        GameScreen2.statCounts[14] += n1;
	        return n1 != 0;
		default:
			return false;
    	}
    }
}
