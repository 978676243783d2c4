/*
 * Enemy foot soldier: sets stats per kind, decides behavior from distance to the player and the
 * player's attack state, moves, steps through per-state animations and draws itself from one of
 * three shared sprite sheets. The int state drives everything: 0 stand, 1 chase, 3 attack, 4
 * dying, 5 struck, 6 knocked back and 8 wander, while 7 (after construction), 9 (after spawn) and
 * 10 (finished) are ignored by think and update. think chooses the state, chase moves in states 1
 * and 8, and update animates and renders. Images, frame tables, rangeZ and the prop sheet are
 * static and shared by all fighters.
 */
package battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Fighter extends SpriteBox {

	/**
	 * Kinds 1 to 6 pair up, so 4, 5 and 6 get the same stats as 1, 2 and 3; any other kind keeps
	 * whatever stats the object already held. The fighter is left inactive in state 9, which
	 * updateActive skips, so this call alone never brings it into play.
	 */
	public final void spawn(int kindOfGuy, int x, int y) {
		kind = kindOfGuy; // Record the enemy type

		if (kindOfGuy == 1 || kindOfGuy == 4) {
			// kind = 1 & kind = 4--> Small Soldiers

			width = 26;
			height = 30;
			// hp grows by two per stage index, e.g. stage 3 gives a small soldier 10 + 6 = 16.
			hp = 10 + (BattleCanvas.stageIndex << 1);
			range = 25;
			speed = 4;
			sightRange = 200;
			level = 1;
		}

		if (kindOfGuy == 2 || kindOfGuy == 5) {
			// kind = 2 & kind = 5 --> Big Soldiers

			width = 40;
			height = 36;
			hp = 20 + (BattleCanvas.stageIndex << 1);
			range = 50;
			speed = 3;
			sightRange = 190;
			level = 2;
		}

		if (kindOfGuy == 3 || kindOfGuy == 6) {
			// kind = 3 & kind = 6 --> Burly Soldiers

			width = 45;
			height = 40;
			hp = 40 + (BattleCanvas.stageIndex << 1);
			range = 40;
			speed = 2;
			sightRange = 190;
			level = 3;
		}

		// posY is the foot line, since render anchors the image at its bottom edge.
		posX = x;
		posY = y; // Record position

		active = false; // Disable enemy
		facing = false;
		state = 9;
	}

	/**
	 * Governs leftward posX movement. The first state-2 segment decides on its own; a state-3 segment
	 * only returns true. Without segments the stage edge at 3 px is the limit.
	 */
	private boolean canDecreaseX() {

		if (BattleCanvas.stage.segments != null) {

			for (int segmentIndex = 0; segmentIndex < BattleCanvas.stage.segments.length; segmentIndex++) {

				if (BattleCanvas.stage.segments[segmentIndex].state == 2) {
					if (posX > BattleCanvas.stage.segments[segmentIndex].startX + 10) {
						return true;
					} else {
						return false;
					}
				} else if (BattleCanvas.stage.segments[segmentIndex].state == 3) {
					if (posX > BattleCanvas.stage.segments[segmentIndex].startX + 10) {
						return true;
					}
				}
			}

			// Segments exist but none allowed the move, which includes an empty array, so movement
			// is refused.
			return false;
		} else if (posX > 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of canDecreaseX for rightward movement. A state-2 segment keeps 36 px clear of its
	 * right bound.
	 */
	private boolean canIncreaseX() {

		if (BattleCanvas.stage.segments != null) {

			for (int segmentIndex = 0; segmentIndex < BattleCanvas.stage.segments.length; segmentIndex++) {

				if (BattleCanvas.stage.segments[segmentIndex].state == 2) {

					if (posX < BattleCanvas.stage.segments[segmentIndex].endX - 36) {
						return true;
					} else {
						return false;
					}
				} else if (BattleCanvas.stage.segments[segmentIndex].state == 3) {

					// A state-3 segment lets the fighter reach endX itself, with no width margin.
					if (posX <= BattleCanvas.stage.segments[segmentIndex].endX) {
						return true;
					}
				}
			}

			return false;
		} else if (posX < BattleCanvas.stage.widthPx - 3 - width) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Keeps posY, measured relative to the camera, inside the walkable band starting at
	 * hudHeight + laneTop and laneHeight tall.
	 */
	private boolean canDecreaseZ() {
		if (posY - BattleCanvas.cameraY >= BattleCanvas.hudHeight + BattleCanvas.laneTop) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lower edge of the same band, exclusive: with hudHeight 20, laneTop 100 and laneHeight 60,
	 * posY minus cameraY must stay below 180.
	 */
	private boolean canIncreaseZ() {
		if (posY - BattleCanvas.cameraY < BattleCanvas.hudHeight + BattleCanvas.laneTop + BattleCanvas.laneHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Picks at most one new state per call, returning right after the first change except in the
	 * attackKind 2 check. Inactive fighters and those in states 7, 4, 6 or 10 are left alone so
	 * dying and knockback animations play out.
	 */
	public final void think() {

		if (!active || state == 7 || state == 4 || state == 6 || state == 10) {
			return;
		}

		if (BattleCanvas.player == null) {
			return;
		}

		// Zero or negative hp moves the fighter into the dying state before any other check.
		if (hp <= 0) {
			state = 4;
			stateTime = 0;
			return;
		}

		// facing is true whenever the fighter's center lies right of the player's center; it
		// selects the even, unmirrored frames in the animations.
		if (diffX() > 0) {
			facing = true;
		} else {
			facing = false;
		}

		// A standing fighter starts wandering on a randomInt(10) roll of 0, heading toward the
		// player's side; chase ends the wander once it has passed the player or after 80 ticks.
		if (state == 0 && state != 8 && BattleCanvas.randomInt(10) == 0) {
			state = 8;

			if (diffX() < 0) {
				wanderRight = true;
			} else {
				wanderRight = false;
			}

			stateTime = 0;
			return;
		}

		// Out of range on either axis, a roll of 0 switches any non-chasing state back to chasing.
		if (state != 1 && BattleCanvas.randomInt(10) == 0) {
			if (Math.abs(diffX()) > range || Math.abs(diffZ()) > rangeZ) {

				state = 1;
				stateTime = 0;
				return;
			}

		}

		// Within range on both axes, a roll of 0 out of 30 starts an attack; failing that, a roll
		// of 0 out of 15 makes the fighter stand.
		if (state != 3 && Math.abs(diffX()) <= range && Math.abs(diffZ()) <= rangeZ) {
			if (BattleCanvas.randomInt(30) == 0) {

				state = 3; // Enemy attacks when in range
				stateTime = 0;
				return;
			}

			if (BattleCanvas.randomInt(15) == 0) {
				state = 0; // enemy stop for some frames

				stateTime = 0;
				return;
			}
		}

		// Sword hit check: small kinds must be within hitWidth - 10 px horizontally, the others
		// within hitWidth, e.g. hitWidth 40 gives 30 and 40 px.
		if (state != 5 && Math.abs(diffZ()) <= rangeZ) {
			if (BattleCanvas.player.state == 3 && ((kind == 1 || kind == 4) && Math.abs(diffX()) <= BattleCanvas.player.hitWidth - 10
					|| Math.abs(diffX()) <= BattleCanvas.player.hitWidth && (kind == 3 || kind == 2 || kind == 5 || kind == 6))) {

				// Is struck only when the fighter's facing matches the player's sword facing.
				if (facing == SwordSprite.facingRight) {
					state = 5;
					stateTime = 0;
					return;
				}
			}
		}

		// Enemy attacked by player's direct attack
		if (BattleCanvas.player.state == 6 && Math.abs(diffX()) <= 15) {
			// Direct hits reach only 15 px horizontally, whatever the kind.
			if (Math.abs(diffZ()) <= rangeZ) {
				state = 6;
				stateTime = 0;
				return;
			}
		}

		// Player's area attack
		if (BattleCanvas.player.state == 7) {
			// attackKind 0 hits only fighters inside the effect square and on the side the sword
			// faces; the overlap ends the call even when the side check fails.
			if (SwordSprite.attackKind == 0) {

				if (overlapsSquare(BattleCanvas.player.effectPosX, BattleCanvas.player.effectPosY, BattleCanvas.player.effectRange)) {
					if (SwordSprite.facingRight) {

						if (BattleCanvas.player.posX <= posX) {
							state = 6;
							stateTime = 0;
						}
					} else {

						if (BattleCanvas.player.posX >= posX) {
							state = 6;
							stateTime = 0;
						}
					}

					stateTime = 0;
					return;
				}
			} else if (SwordSprite.attackKind == 2) {

				// attackKind 2 tests all four hit points and never returns, so several overlaps
				// just set state 6 again; other attackKinds have no effect here.
				for (int point = 0; point < 4; point++) {
					if (overlapsSquare(BattleCanvas.player.hitXs[point], BattleCanvas.player.hitYs[point], BattleCanvas.player.effectRange)) {

						state = 6; // Enemy hit at one of the four hit points
						stateTime = 0;
					}
				}
			}
		}

	}

	/**
	 * Moves only in chase (1) and wander (8). Chase steps speed px on each axis where the player
	 * is farther than range or rangeZ, each step gated by a random roll, so the approach is
	 * uneven.
	 */
	public final void chase() {

		if (!active) {
			return;
		}

		if (state == 1) {
			// A negative diffX means the player is to the right, so posX grows.
			if (diffX() < -range) {

				if (BattleCanvas.randomInt(5) > 1) {
					posX += speed;
				}
			} else if (diffX() > range && BattleCanvas.randomInt(5) > 1) {
				posX -= speed;
			}

			// A positive diffZ means the fighter's foot line is lower on screen than the player's,
			// so posY shrinks.
			if (diffZ() > rangeZ) {
				if (BattleCanvas.randomInt(6) > 2) {
					posY -= speed;
				}
			}

			if (diffZ() < -rangeZ) {
				if (BattleCanvas.randomInt(6) > 2) {
					posY += speed;
				}
			}

		} else if (state == 8) {
			if (wanderRight) {
				if (canIncreaseX()) {
					posX += speed;
				}

				// Wander ends 40 px past the player's posX to the right, or after 80 ticks; the
				// tick count comes from animateWalk, which increments stateTime in state 8.
				if (stateTime >= 80 || posX >= BattleCanvas.player.posX + 40) {
					state = 1;
					stateTime = 0;
					return;
				}
			} else {
				if (canDecreaseX()) {
					posX -= speed;
				}

				// Leftward wander uses a 50 px margin instead.
				if (stateTime >= 80 || posX <= BattleCanvas.player.posX - 50) {
					state = 1;
					stateTime = 0;
					return;
				}
			}

			// Near the player's lane while wandering, the fighter drifts toward the middle of the
			// walkable band: from the lower half it moves up, otherwise down, each step checked
			// against the band edges.
			if (Math.abs(diffZ()) <= rangeZ + 4) {
				if (Math.abs(diffZ()) >= 10) {
					return;
				}
				if (posY - BattleCanvas.cameraY >= BattleCanvas.hudHeight + BattleCanvas.laneTop + (BattleCanvas.laneHeight >> 1)) {
					if (canDecreaseZ()) {
						posY -= speed;
					}
				} else if (canIncreaseZ()) {
					posY += speed;
				}
			}
		}

	}

	/**
	 * diffX is signed, so every fighter left of the player counts as in sight; only one more than
	 * sightRange px to the right becomes inactive and drops to state 0.
	 */
	public final void updateActive() {

		if (BattleCanvas.player == null) {
			return;
		}

		// These states keep their active flag unchanged so a running animation is not cut off.
		if (state == 7 || state == 9 || state == 4 || state == 6 || state == 8 || state == 10) {
			return;
		}

		if (diffX() <= sightRange) {
			active = true;
		} else {
			active = false;
			state = 0;
		}

	}

	/**
	 * Horizontal distance between centers, positive when the fighter is to the right, e.g. posX
	 * 100 width 26 against player posX 80 width 30 gives 113 - 95 = 18.
	 */
	public final int diffX() {

		int center = posX + (width >> 1);
		int playerCenter = BattleCanvas.player.posX + (BattleCanvas.player.width >> 1);

		return center - playerCenter;
	}

	/**
	 * Compares foot lines directly, with no height adjustment.
	 */
	public final int diffZ() {
		return (posY) - (BattleCanvas.player.posY);
	}

	/**
	 * States without an animation (7, 9, 10 and any other) skip render as well, so such fighters
	 * are not drawn.
	 */
	public final void update() {

		if (state == 0) {
			stand();
		} else if (state == 1 || state == 8) {
			animateWalk();
		} else if (state == 3) {
			animateAttack();
		} else if (state == 5) {
			animateStruck();
		} else if (state == 4) {
			animateHurt();
		} else if (state == 6) {
			animateSpecial();
		} else {
			return;
		}

		render();
	}

	private void animateWalk() {

		if (state != 1 && state != 8) {
			return;

		}

		// 15-tick cycle, five ticks per frame; e.g. stateTime 22 gives 7 and frame 2, or 3 when
		// not facing.
		int i = stateTime % 15;

		if (facing) {
			if (i < 5) {
				frameIndex = 0;
			} else if (i < 10) {
				frameIndex = 2;
			} else {
				frameIndex = 4;
			}

		} else {

			if (i < 5) {
				frameIndex = 1;
			} else if (i < 10) {
				frameIndex = 3;
			} else {
				frameIndex = 5;
			}
		}

		setFrame(frameIndex);
		stateTime++;
	}

	/**
	 * Death arc: ticks 0 to 9 rise 2 px, 10 to 19 fall 2 px, 20 to 29 bob 1 px, and each of the
	 * first 20 ticks slides 2 px to the facing side, for a net 40 px shift and no net vertical
	 * change. Frames change only at ticks 0 to 4 and 10 to 14.
	 */
	private void animateHurt() {

		if (state != 4) {
			return;
		} else {
			switch (stateTime) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				posY -= 2;

				if (facing) {
					posX += 2;
					frameIndex = 12;
				} else {
					posX -= 2;
					frameIndex = 13;
				}
				break;

			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				posY -= 2;

				if (facing) {
					posX += 2;
				} else {
					posX -= 2;
				}

				break;

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				posY += 2;

				if (facing) {
					posX += 2;
					frameIndex = 14;
				} else {
					posX -= 2;
					frameIndex = 15;
				}

				break;

			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				posY += 2;

				if (facing) {
					posX += 2;
				} else {
					posX -= 2;
				}

				break;

			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				posY--;
				break;

			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				posY++;
				break;

			default:
				// Ticks 30 to 61 hold still; at 62 the fighter becomes state 10 and returns
				// without redrawing the frame.
				if (stateTime >= 62) {
					state = 10;

					stateTime = 0;
					return;
				}
				break;
			}
		}

		stateTime++;
		setFrame(frameIndex);
	}

	private void animateStruck() {

		if (state != 5) {
			return;
		}

		// Lasts 4 ticks and costs swordDamage hp each tick. A kill adds 10 * kind to the player's
		// score, e.g. 30 for kind 3.
		if (stateTime >= 4) {
			state = 0;
			stateTime = 0;

			return;
		}

		// Pushed back 1 px per tick while the struck frame shows.
		if (facing) {
			posX++;
			frameIndex = 12;
		} else {
			posX--;
			frameIndex = 13;
		}

		hp -= BattleCanvas.player.swordDamage;

		// A kill here enters the dying animation and awards the score at once.
		if (hp <= 0) {
			state = 4;
			stateTime = 0;
			BattleCanvas.player.score += 10 * kind;
			return;
		}

		setFrame(frameIndex);
		stateTime++;
	}

	/**
	 * Knockback: for attackKind 2 the direction follows the fighter's facing, otherwise the
	 * sword's facing. Ticks 0 to 11 carry it 3 × (8 + 5 + 3 + 2) = 54 px sideways in a 9 px hop,
	 * ticks 12 to 17 add a 2 px bounce, and it then waits until tick 60.
	 */
	private void animateSpecial() {

		if (state != 6) {
			return;
		}

		if (stateTime < 3) {
			if (SwordSprite.attackKind == 2) {

				if (facing) {
					posX += 8;
					frameIndex = 12;
				} else {
					posX -= 8;
					frameIndex = 13;
				}

			} else if (SwordSprite.facingRight) {
				posX += 8;
				frameIndex = 12;
			} else {
				posX -= 8;
				frameIndex = 13;
			}

			posY -= 3;

		} else if (stateTime < 6) {
			if (SwordSprite.attackKind == 2) {
				if (facing) {
					posX += 5;
				} else {
					posX -= 5;
				}
			} else if (SwordSprite.facingRight) {
				posX += 5;
			} else {
				posX -= 5;
			}

			posY -= 3;

		} else if (stateTime < 9) {
			if (SwordSprite.attackKind == 2) {

				if (facing) {
					posX += 3;
					frameIndex = 14;
				} else {
					posX -= 3;
					frameIndex = 15;
				}

			} else if (SwordSprite.facingRight) {
				posX += 3;
				frameIndex = 14;
			} else {
				posX -= 3;
				frameIndex = 15;
			}

			posY += 3;

		} else if (stateTime < 12) {
			if (SwordSprite.attackKind == 2) {

				if (facing) {
					posX += 2;
				} else {
					posX -= 2;
				}

			} else if (SwordSprite.facingRight) {
				posX += 2;
			} else {
				posX -= 2;
			}

			posY += 3;

		} else if (stateTime < 15) {
			posY -= 2;
		} else if (stateTime < 18) {
			posY += 2;
		}

		// Damage lands on ticks 0 to 10, eleven times, e.g. knockbackDamage 2 costs 22 hp.
		if (stateTime <= 10) {
			hp -= BattleCanvas.player.knockbackDamage;
		}

		// A fighter killed by knockback goes straight to state 10, skipping the dying animation,
		// and scores 10 * kind.
		if (stateTime >= 60) {
			if (hp > 0) {
				state = 0;
			} else {
				state = 10;
				BattleCanvas.player.score += 10 * kind;
			}

			stateTime = 0;
			return;
		}

		setFrame(frameIndex);
		stateTime++;
	}

	/**
	 * Attack cycles last 11 ticks for kinds 3 and 6, 9 for 2 and 5, and 7 for 1 and 4; frames
	 * advance every two ticks through 6, 8, 10 (or 7, 9, 11 when not facing), the last frame holds
	 * until the end tick, and the state returns to 0. Because stateTime starts at 0, the modulo
	 * never wraps before that end.
	 */
	private void animateAttack() {

		if (state != 3) {
			return;
		}

		if (facing) {
			if (kind == 3 || kind == 6) {
				int i = stateTime % 11;

				if (i < 2) {
					frameIndex = 6;
				} else if (i < 4) {
					frameIndex = 8;
				} else if (i < 6) {
					frameIndex = 10;
				} else if (i >= 10) {

					state = 0;
					stateTime = 0;
					return;
				}

			} else if (kind == 2 || kind == 5) {
				int i = stateTime % 9;

				if (i < 2) {
					frameIndex = 6;
				} else if (i < 4) {
					frameIndex = 8;
				} else if (i < 6) {
					frameIndex = 10;
				} else if (i >= 8) {

					state = 0;
					stateTime = 0;
					return;
				}

			} else if (kind == 1 || kind == 4) {
				int i = stateTime % 7;

				if (i < 2) {
					frameIndex = 6;
				} else if (i < 4) {
					frameIndex = 8;
				} else if (i < 6) {
					frameIndex = 10;
				} else if (i >= 6) {

					state = 0;
					stateTime = 0;
					return;
				}
			}
		} else if (kind == 3 || kind == 6) {
			int i = stateTime % 11;

			if (i < 2) {
				frameIndex = 7;
			} else if (i < 4) {
				frameIndex = 9;
			} else if (i < 6) {
				frameIndex = 11;
			} else if (i >= 10) {
				state = 0;
				stateTime = 0;
				return;
			}

		} else if (kind == 2 || kind == 5) {

			int i = stateTime % 9;

			if (i < 2) {
				frameIndex = 7;
			} else if (i < 4) {
				frameIndex = 9;
			} else if (i < 6) {
				frameIndex = 11;
			} else if (i >= 8) {
				state = 0;
				stateTime = 0;
				return;
			}

		} else if (kind == 1 || kind == 4) {
			int i = stateTime % 7;

			if (i < 2) {
				frameIndex = 7;
			} else if (i < 4) {
				frameIndex = 9;
			} else if (i < 6) {
				frameIndex = 11;

			} else if (i >= 6) {

				state = 0;
				stateTime = 0;
				return;
			}
		}

		setFrame(frameIndex);
		stateTime++;
	}

	/**
	 * Only kinds 1, 2 and 3 pick a standing frame; kinds 4 to 6 keep whatever frameIndex they last
	 * had.
	 */
	public final void stand() {

		if (state != 0) {
			return;
		} else {
			if (kind == 1 || kind == 3) {
				frameIndex = facing ? 4 : 5;
			}

			if (kind == 2) {
				frameIndex = facing ? 0 : 1;
			}

			setFrame(frameIndex);
			return;
		}
	}

	private void setFrame(int frame) {

		// Each pair of frames, plain and mirrored, shares one four-short entry of x, y, width,
		// height, e.g. frame 5 gives offset 8 and reads width at index 10.
		int offset = frame >> 1 << 2;

		// (kind - 1) % 3 maps kinds 4 to 6 onto the rows of 1 to 3. Only width and height change;
		// render reads frameIndex, so callers set it first.
		width = frames[(kind - 1) % 3][offset + 2];
		height = frames[(kind - 1) % 3][offset + 3];
	}

	public final void render() {

		int screenX = posX - BattleCanvas.cameraX;
		Graphics g = BattleCanvas.graphics;

		// Skips fighters whose left edge is at or past the right screen edge; the second test
		// holds only when cameraX is negative.
		if (screenX >= BattleCanvas.screenWidth || posX < screenX) {
			return;
		} else {

			int offset = frameIndex >> 1 << 2;

			Image image = null;
			short[] region = null;

			// Kinds 4 to 6 draw with the same images and frame rows as 1 to 3.
			if (kind <= 3) {
				image = images[kind - 1];
				region = frames[kind - 1];
			} else {
				image = images[kind - 4];
				region = frames[kind - 4];
			}

			// Odd frames are drawn mirrored
			int transform = Sprite.TRANS_MIRROR;

			if ((frameIndex & 1) == 0) {
				transform = Sprite.TRANS_NONE;
			}

			// Anchored at the bottom, so posY is the fighter's foot line.
			g.drawRegion(image, region[offset], region[offset + 1], region[offset + 2], region[offset + 3], transform, screenX, posY - BattleCanvas.cameraY, Graphics.BOTTOM | Graphics.LEFT);
			return;

		}

	}

	/**
	 * Shared assets load on the first construction only, and loading the fighter images also
	 * clears SpriteSet.bossImage. state 7 keeps the fighter out of think and update until spawn.
	 */
	public Fighter() {
		rangeZ = 2;

		if (propSheet == null) {
			propSheet = new SpriteSheet("/prop.png", propRegions);
		}

		if (images == null) {
			SpriteSet.bossImage = null;

			images = new Image[3];

			images[2] = BattleCanvas.loadImage("/b3.png");
			images[1] = BattleCanvas.loadImage("/b2.png");
			images[0] = BattleCanvas.loadImage("/b1.png");
		}

		state = 7;
	}

	private boolean wanderRight;

	static Image[] images;

	/**
	 * Shared vertical tolerance, reset to 2 by every constructor call.
	 */
	static byte rangeZ;
	byte range;

	int hp;
	int state;
	int kind;
	int level;
	int stateTime;
	int frameIndex;

	boolean facing;
	boolean active;

	int speed;
	int sightRange;

	/**
	 * One row per kind pair, eight entries of x, y, width, height in the sheet image, addressed as
	 * frameIndex >> 1, so frame indices run 0 to 15.
	 */
	final static short[][] frames = {

	{ 31, 34, 26, 30, 0, 34, 31, 29, 101, 0, 33, 31, 101, 31, 29, 34, 69, 0, 32, 34, 36, 0, 33, 34, 0, 0, 36, 34, 57,
			34, 33, 18 }, // kind 1 and 4

			{ 50, 0, 39, 33, 44, 114, 39, 33, 0, 127, 39, 33, 0, 51, 44, 38, 0, 89, 44, 38, 44, 51, 44, 38, 0, 0, 50, 51,
					44, 89, 52, 25 }, // kind 2 and 5
			{ 54, 51, 39, 41, 93, 51, 39, 41, 132, 51, 39, 41, 0, 0, 50, 51, 50, 0, 50, 51, 100, 0, 50, 51, 150, 0, 39,
					41, 0, 51, 54, 30 } };									// kind 3 and 6

	/**
	 * Four entries of four shorts, handed to the shared prop SpriteSheet.
	 */
	final static short[] propRegions = { 11, 4, 8, 9, 0, 4, 11, 9, 0, 0, 23, 2, 0, 2, 23, 2 };

	static SpriteSheet propSheet;

}
