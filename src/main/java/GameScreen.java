import javax.microedition.lcdui.Graphics;

public class GameScreen extends Player {

	static int t;
	static int x, y;
	static int stepX, stepY;
    static short i;
    static int maxBullets;
    static int bulletsLeft;
    static AnimatedSprite bulletSprite;
    static int bulletH;
    static int bulletW;
    static int spentBulletY;
    static int keyBits;
    static short cameraMode;
    static int score, energy, popupValue;
    static int popupY = -1;
    static AnimatedSprite leftIcon, rightIcon, digitSprite;
    static long leftIconUntil, rightIconUntil;
    static int leftIconX, rightIconX;
    static int[] slots;
    static int halfW, halfH;
    static int digitW, digitH;

    public GameScreen(FrameSet a, short d1, short d2) {
		super(a, d1, d2);
		spentBulletY = GameConstants.SCREEN_HEIGHT;
		initCrossHair();
	}
	public void initCrossHair() {
        keyBits = 0;
        crossHair.setPosition(posX, posY);
        crossHair.setVisible(true);
    	t = crossHair.getFrameHeight() * 3 / 4;
    	cameraMode = 0;
    	halfW = crossHair.getWidth() / 2;
    	halfH = crossHair.getHeight() / 2;
	}
    public void paint(Graphics g) {
        x = 4;
        y = 206 - bulletH;
        for (i = (short) bulletsLeft; i > 0; x += bulletW + 2, i--) {
            bulletSprite.setPosition(x, y);
            bulletSprite.paint(g);
        }
        // Uses the x left by the loop, which is the slot just after the last remaining bullet, so
        // this block must come before paintNum, which overwrites the static x. fire() raises
        // spentBulletY to the icon row, and the spent icon then falls 2 px per frame until it
        // reaches the bottom of the screen.
        if (spentBulletY < GameConstants.SCREEN_HEIGHT) {
            spentBulletY += 2;
            bulletSprite.setPosition(x, spentBulletY);
            bulletSprite.paint(g);
        }
        // information
        paintNum(g, score, 173, 206, Graphics.BOTTOM | Graphics.RIGHT);
        if (popupY >= 0) {
        	paintNum(g, popupValue, 173, popupY, Graphics.BOTTOM | Graphics.RIGHT);
            // showPopup sets popupY to 192, and the popup then climbs 5 px per frame for 39 frames
            // until popupY goes negative.
            popupY -= 5;
        }
        //HP
        if (GameScreen2.gameMode == 1) {
	        g.setColor(0x606060);	// グレー
	        g.drawRect(3, 187, 168, 4);	// frame
	        g.setColor(0xff6060);	// 赤
	        // GameScreen2.maxEnergy must be nonzero here. At full energy the bar is 167 px wide,
	        // inside the 168 px frame. At energy 0 or below the width is negative.
	        g.fillRect(4, 188, 168 * energy / GameScreen2.maxEnergy - 1, 3);
	    }
        if (leftIcon != null) {
            // paint the side icons
            if (leftIconUntil > GameCanvas.lastFrameTime) {
                // showSideIcon resets leftIconX to 0, so the icon slides in to 10 over 5 frames
                // while leftIconUntil is still ahead of GameCanvas.lastFrameTime.
                if (leftIconX < 10) {
						leftIconX += 2;
				}
                leftIcon.setPosition(leftIconX, 50);
                leftIcon.paint(g);
            }
            if (rightIconUntil > GameCanvas.lastFrameTime) {
                if (rightIconX > 161) {
                        rightIconX -= 2;
                }
                rightIcon.setPosition(rightIconX, 50);
                rightIcon.paint(g);
            }
        }
        if (GameScreen2.gameMode == 0) {
        	paintTime(g, (int)(GameScreen2.gameEndTime - GameCanvas.lastFrameTime), 2, 2, Graphics.TOP | Graphics.LEFT);
        } else {
        	paintTime(g, (int)(GameCanvas.lastFrameTime - GameScreen2.elapsedStartMs), 2, 2, Graphics.TOP | Graphics.LEFT);
        }
	    crossHair.setPosition(posX - halfW - GameScreen2.scrollOffset, posY - halfH);
	    crossHair.paint(g);
    }

    static void paintNum(Graphics g, int value, int px, int py, int anchor) {
        // Any IndexOutOfBoundsException while drawing ends the number quietly, and digits already
        // painted stay on screen.
        try {
            // Only the magnitude is shown, because there is no sign glyph.
            if (value < 0) {
                value = -value;
			}
            if ((anchor & Graphics.BOTTOM) != 0) py -= digitH;
            else if ((anchor & Graphics.VCENTER) != 0) py -= digitH / 2;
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
                if ((anchor & Graphics.LEFT) != 0) px += Player.digitCount * digitW;
                else px += Player.digitCount * digitW / 2;
            }
            // For example, 305 with digitW 8 and px 173 paints 5, 0 and 3 at x 165, 157 and 149.
            int digitX = px - digitW;
            do {
                digitSprite.setFrame(value % 10);
                digitSprite.setPosition(digitX, py);
                digitSprite.paint(g);
                digitX -= digitW;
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
            if((anchor & Graphics.BOTTOM)!=0) py-=digitH; else if((anchor & Graphics.VCENTER)!=0) py-=digitH/2;
            // LEFT moves px right past all eight glyphs, so px becomes the left edge. HCENTER moves
            // it half that far, centring the time on px.
            if((anchor & Graphics.LEFT)!=0) px+=8*digitW; else if((anchor & Graphics.HCENTER)!=0) px+=4*digitW;
            // frame 10 is the separator

            digitSprite.setFrame((j=value/1000)%10);digitSprite.setPosition(px-=digitW,py);digitSprite.paint(g);
            digitSprite.setFrame((j/=10)%6);digitSprite.setPosition(px-=digitW,py);digitSprite.paint(g);
            digitSprite.setFrame(10);digitSprite.setPosition(px-=digitW,py);digitSprite.paint(g);
            digitSprite.setFrame((j/=6)%10);digitSprite.setPosition(px-=digitW,py);digitSprite.paint(g);
            digitSprite.setFrame((j/=10)%6);digitSprite.setPosition(px-=digitW,py);digitSprite.paint(g);
            digitSprite.setFrame(10);digitSprite.setPosition(px-=digitW,py);digitSprite.paint(g);
            digitSprite.setFrame((j/=6)%10);digitSprite.setPosition(px-=digitW,py);digitSprite.paint(g);
            digitSprite.setFrame(j/10%10);digitSprite.setPosition(px-=digitW,py);digitSprite.paint(g);
        } catch(IndexOutOfBoundsException e) {}
    }

    public void showSideIcon(int enemyX) {
        if (leftIcon == null || enemyX < 0 || enemyX > GameScreen2.mapWidthPx) {
			return;
		}
        if (enemyX < posX) {
                leftIconUntil = GameCanvas.lastFrameTime + 300L;
                leftIconX = 0;
        } else {
                rightIconUntil = GameCanvas.lastFrameTime + 300L;
                rightIconX = 171;
        }
    }
    public void reload() {
        if (GameScreen2.soundOn) {
			GameCanvas.playSound(3);
		}
		bulletsLeft = maxBullets;
        spentBulletY = GameConstants.SCREEN_HEIGHT;
    }

	public void update() {
    	if (waitUntil > GameCanvas.lastFrameTime) {
			return;
		}
        // repeatCount scales only the horizontal speed when lastKeyGroup is 1 or 3, and only the
        // vertical speed when lastKeyGroup is 0 or 2.
        stepX = (GameScreen2.lastKeyGroup == 3 || GameScreen2.lastKeyGroup == 1) ? speedX * GameScreen2.repeatCount : speedX;
        stepY = (GameScreen2.lastKeyGroup == 0 || GameScreen2.lastKeyGroup == 2) ? speedY * GameScreen2.repeatCount : speedY;
        // Bits 1, 2, 4 and 8 move left, right, up and down, clamped to 0..mapWidthPx-1 and
        // 0..mapHeightPx-1.
        // Opposite bits cancel out but still set GameScreen2.needsRedraw.
        if ((keyBits & 1) != 0) {
            GameScreen2.needsRedraw = true;	// 移動があるので
            posX -= stepX;
            if(posX < 0) {
				posX = 0;
			}
        }
        if ((keyBits & 2) != 0) {
            GameScreen2.needsRedraw = true;
            posX += stepX;
            if(posX > GameScreen2.mapWidthPx - 1) {
				posX = GameScreen2.mapWidthPx - 1;
			}
        }
        if ((keyBits & 4) != 0) {
            GameScreen2.needsRedraw = true;
            posY -= stepY;
            if (posY < 0) {
				posY = 0;
			}
        }
        if ((keyBits & 8) != 0) {
            posY += stepY;
            GameScreen2.needsRedraw = true;
            if (posY > GameScreen2.mapHeightPx - 1) {
                posY = GameScreen2.mapHeightPx - 1;
			}
        }

    	switch (GameScreen2.gameMode) {
    	case 0:
    		if (GameScreen2.gameEndTime < GameCanvas.lastFrameTime) {
    			GameScreen2.buildStatsMenu();
    			GameScreen2.state = GameScreen2.STATE_GAMEOVER;
    			GameScreen2.syncState();
    		}
    		break;
    	case 1:
    		if (energy <= 0) {
    			GameScreen2.gameEndTime = GameCanvas.lastFrameTime;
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
	static boolean hasKeyBits(int bits) {
    	return (keyBits & bits) != 0;
    }
	static void setKeyBits(int set, int clear) {
    	// The clear bits are cleared first and set after, so a bit that is in both ends up set.
    	keyBits = (keyBits & ~clear) | set;
    }
	/**
	 * 攻撃
	 */
	public void fire() throws Exception {
        GameScreen2.statCounts[12]++;
        GameScreen2.statCounts[15]++;
		if (bulletsLeft <= 0) {
			if (GameScreen2.soundOn) {
				GameCanvas.playSound(2);
			}
			return;
        }
		if(GameScreen2.soundOn) {
			GameCanvas.playSound(1);
		}
		// A bullet is spent before the hit test, whether or not anything is hit.
		bulletsLeft--;
        spentBulletY = 206 - bulletH;
        // Targets are tried in the order paratroopers, cars, walkers, then pop-ups (pop-ups only
        // above backdropY). The first hit test returning true ends the search, so one shot affects
        // at most one object.
        for (i = 0; i < GameScreen2.paratrooperCount; i++) {
            if (GameScreen2.paratroopers[i].checkShotHit(posX, posY)) {
                return;
            }
        }
        for (i = 0; i < GameScreen2.carCount; i++) {
            if (GameScreen2.cars[i].checkCarHit(posX, posY)) {
                return;
            }
        }
        for (i = 0; i < GameScreen2.walkerCount; i++) {
            if (GameScreen2.walkers[i].checkWalkerHit(posX, posY)) {
                return;
            }
        }
       if (posY < GameScreen2.backdropY) {
            for (i = 0; i < GameScreen2.popUpCount; i++) {
            	if (GameScreen2.popUps[i].checkHit(posX, posY)) {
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
		popupValue = n;
		popupY = 192;
    }
    /**
     * 受けダメ
     * @param n0 スコア減少
     * @param n1 ライフ減少
     * @return 減少成功trueを返す
     */
    static boolean applyDamage(int n0, int n1) {
    	GameScreen2.statCounts[13]++;
       	switch (GameScreen2.gameMode) {
		case 0:
    		score -= n0;
			// statCounts[14] still adds the full n0 even when the score is clamped at 0.
			if(score < 0) {
				score = 0;
			}
    		GameScreen2.statCounts[14] += n0;
    		// Returns true whenever n0 is nonzero, even if the score was already 0.
    		return n0 != 0;
		case 1:
	        // energy is not clamped here. update() ends the stage once energy reaches 0 or below.
	        energy -= n1;
	        GameScreen2.statCounts[14] += n1;
	        return n1 != 0;
		default:
			return false;
    	}
    }
}
