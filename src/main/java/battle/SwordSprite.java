/*
 * A player fighter whose action methods each advance one step per call. Each step moves the shared
 * tick counter, changes posX and posY, chooses frameIndex, and in some actions draws sword effects
 * straight onto BattleCanvas.graphics, offset by the camera. applyFrame copies a frame's size from
 * frameTable into width and height, and draw blits that frame of the shared player image. Movement
 * first asks canMoveLeft or canMoveRight, which read the stage segments, and some actions also
 * scroll BattleCanvas.cameraX. startAttack raises the static attacking flag, which drawAttack then
 * animates with its own attackTick until it clears the flag.
 */
package battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Fighter driven one step per call. Each action method advances tick, and when its sequence ends
 * it resets tick to 0 (most also clear state) so the next action starts from its first step.
 */
public final class SwordSprite extends SpriteBox {

	/**
	 * The images go into static fields and load only while still null, so later instances reuse
	 * the first player image and sword sheet. The rest sets starting values: 92 hp, 70 energy,
	 * sword damage 2, and facing right with the unmirrored transform.
	 */
	public SwordSprite() {
		try{
			if (playerImage == null) {
				playerImage = BattleCanvas.loadImage("/player.png");
			}
			if (swordSheet == null) {
				swordSheet = new SpriteSheet("/sword.png", swordRects);
			}
			width = 22;
			height = 30;
			frameTable = frameRects;
			transform = rightTransform;
			facingRight = true;
			hitWidth = 42;
			animSpeed = 4;
			hp = 92;
			maxHp = 92;
			energy = 70;
			maxEnergy = 70;
			swordDamage = 2;
			// Four burst points for attack kind 2, filled by drawAttack.
			hitXs = new int[4];
			hitYs = new int[4];
		}catch(Exception ex){
		}
	}

	/**
	 * Returns the sprite to state 0 but leaves tick unchanged, so the next action continues from
	 * the current count.
	 */
	public final void setPosition(int targetX, int targetY) {
		posX = targetX;
		posY = targetY;
		state = 0;
	}

	/**
	 * Shows frame 0 and wraps tick at 100. Energy below 70 gains 2 each time tick % 12 is 6, which
	 * is once per 12 calls, so 60 climbs back to 70 in five such gains.
	 */
	public final void idle() {
		frameIndex = 0;
		if (tick >= 100) {
			tick = 0;
		}
		if (energy < 70 && tick % 12 == 6) {
			energy += 2;
		}
		tick++;
		applyFrame(frameIndex);
	}

	public final void walk() {
		// % binds tighter than >>, so this is (tick % 12) / 2 + 1: frames 1 to 6, each held for
		// two ticks, and tick 7 gives 3 + 1 = 4. This method leaves posX and posY unchanged.
		frameIndex = (tick % 12 >> 1) + 1;
		applyFrame(frameIndex);
		tick++;
	}

	/**
	 * An 18-tick hop. Ticks 0-11 move 2px per tick away from the facing side where the wall check
	 * allows it. Only the facing-left branch also rises (0-5) and falls (6-11). Ticks 12-14 move
	 * up 1px and ticks 15-17 move down 1px. Each completed knockback lowers hp by 20, for
	 * example 92 to 72.
	 */
	public final void knockBack() {
		// Sets frameIndex without calling applyFrame, so width and height keep the previous
		// frame's size during the hop.
		if (tick < 3) {
			frameIndex = 11;
			if (facingRight) {
				if (canMoveLeft()) {
					posX -= 2;
				}
			} else {
				if (canMoveRight()) {
					posX += 2;
				}
				posY -= 2;
			}
		} else if (tick < 6) {
			frameIndex = 12;
			if (facingRight) {
				if (canMoveLeft()) {
					posX -= 2;
				}
			} else {
				if (canMoveRight()) {
					posX += 2;
				}
				posY -= 2;
			}
		} else if (tick < 9) {
			if (facingRight) {
				if (canMoveLeft()) {
					posX -= 2;
				}
			} else {
				if (canMoveRight()) {
					posX += 2;
				}
				posY += 2;
			}
		} else if (tick < 12) {
			if (facingRight) {
				if (canMoveLeft()) {
					posX -= 2;
				}
			} else {
				if (canMoveRight()) {
					posX += 2;
				}
				posY += 2;
			}
		} else if (tick < 15) {
			posY--;
		}else if(tick>=18){
			hp -= 20;
			state = 0;
			tick = 0;
			return;
		}else
		{posY++;}
		tick++;
	}

	/**
	 * Loops on tick % 80 and never clears state. Over t 0-23 it slides 48px away from the facing
	 * side with no wall checks, rising 24px and then falling 24px. t 24-35 bobs up 6px and down
	 * 6px, and t 36-79 holds still before the cycle starts over.
	 */
	public final void collapse() {
		int t = tick % 80;
		if (t < 6) {
			frameIndex = 11;
			posX += facingRight ? -2 : 2;
			posY -= 2;
		} else if (t < 12) {
			frameIndex = 12;
			posX += facingRight ? -2 : 2;
			posY -= 2;
		} else if (t < 18) {
			posX += facingRight ? -2 : 2;
			posY += 2;
		} else if (t < 24) {
			posX += facingRight ? -2 : 2;
			posY += 2;
		}else if (t < 30) {
			posY --;
		} else if (t < 36) {
			posY ++;
		}
		tick++;
	}

	/**
	 * A three-step swing keyed on tick % 4. Steps 0, 1 and 2 draw sheet regions 4/5, 2/3 and 0/1
	 * (facing right/left), 10px right or 20px left of posX and 32px above posY. Step 3 resets tick
	 * but keeps state, so the swing repeats.
	 */
	public final void shootSword() {
		// The sword pieces are drawn on BattleCanvas.graphics during this call, not by draw(), and
		// before applyFrame updates the size.
		if (tick % 4 < 1) {
			frameIndex = 7;
			if (facingRight) {
				swordSheet.drawRegion(BattleCanvas.graphics, 4,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
			} else {
				swordSheet.drawRegion(BattleCanvas.graphics, 5,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
			}
		} else if (tick % 4 < 2) {
			frameIndex = 8;
			if (facingRight) {
				swordSheet.drawRegion(BattleCanvas.graphics, 2,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
			} else {
				swordSheet.drawRegion(BattleCanvas.graphics, 3,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
			}
		} else if (tick % 4 < 3) {
			// Step 2 sets no frameIndex, so the body keeps frame 8 from step 1.
			if (facingRight) {
				swordSheet.drawRegion(BattleCanvas.graphics, 0,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
			} else {
				swordSheet.drawRegion(BattleCanvas.graphics, 1,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
			}
		} else {
			tick = 0;
			return;
		}
		applyFrame(frameIndex);
		tick++;
	}

	/**
	 * The same swing, but the last step also clears state so the sprite leaves this action.
	 */
	public final void shootSwordFinish() {
		// Draws exactly what shootSword draws; only the step-3 branch differs.
		if (tick % 4 < 1) {
			frameIndex = 7;
			if (facingRight) {
				swordSheet.drawRegion(BattleCanvas.graphics, 4,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
			} else {
				swordSheet.drawRegion(BattleCanvas.graphics, 5,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
			}
		} else if (tick % 4 < 2) {
			frameIndex = 8;
			if (facingRight) {
				swordSheet.drawRegion(BattleCanvas.graphics, 2,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
			} else {
				swordSheet.drawRegion(BattleCanvas.graphics, 3,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
			}
		} else if (tick % 4 < 3) {
			if (facingRight) {
				swordSheet.drawRegion(BattleCanvas.graphics, 0,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
			} else {
				swordSheet.drawRegion(BattleCanvas.graphics, 1,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
			}
		} else {
			tick = 0;
			state = 0;
			return;
		}
		applyFrame(frameIndex);
		tick++;
	}

	/**
	 * State 9 freezes this action. The first call moves 2px, and the next call (tick >= 1) ends
	 * it.
	 */
	public final void flinch() {
		if (state == 9) {
			return;
		}
		if (tick >= 1) {
			tick = 0;
			state = 0;
			return;
		}
		frameIndex = 11;
		if (facingRight) {
			if (canMoveLeft()) {
				posX -= 2;
			}
			// The camera follows only past a line a quarter of the screen width in, which on a
			// 128px screen is screen x 32 or less. The facing-left branch scrolls at 3/4 of the
			// width minus 20, which is 76 on the same screen.
			if (posX - BattleCanvas.cameraX <= (BattleCanvas.screenWidth >> 2)
					&& BattleCanvas.canScrollLeft()) {
				BattleCanvas.cameraX -= 2;
			}
		} else {
			if (canMoveRight()) {
				posX += 2;
			}
			if (posX - BattleCanvas.cameraX >= ((BattleCanvas.screenWidth >> 2) * 3)
					- 20
					&& BattleCanvas.canScrollRight()) {
				BattleCanvas.cameraX += 2;
			}
		}
		tick++;
	}

	/**
	 * A seven-step lunge keyed on tick % 7. The facingRight branch moves right and the other branch
	 * moves left. Steps 0-3 move 12, 8, 4 and 4px (28 in total). Steps 4-5 hold still, and step 6
	 * ends the lunge. The camera moves by the same amount past the scroll line so the sprite keeps
	 * its screen position.
	 */
	public final void slash() {
		// t is the step number, so a tick already past 6 still maps into the seven steps.
		int t = tick % 7;
		if (facingRight) {
			if (t < 1) {
				if (canMoveRight()) {
					posX += 12;
				}
				frameIndex = 7;
				// Five copies of region 6 are drawn at fixed offsets behind the sprite, from 15px
				// left of posX to posX itself. The facing-left branch places them 16 to 28px right
				// of posX instead.
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX - 10,
						posY - BattleCanvas.cameraY + 3);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX,
						posY - BattleCanvas.cameraY + 5);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX - 7,
						posY - BattleCanvas.cameraY - 5);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX - 10,
						posY - BattleCanvas.cameraY + 3);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX - 15,
						posY - BattleCanvas.cameraY - 2);
				// Tested after the move, on the new screen x. On a 128px screen the line is 96 -
				// 20 = 76.
				if (posX - BattleCanvas.cameraX >= ((BattleCanvas.screenWidth >> 2) * 3)
						- 20
						&& BattleCanvas.canScrollRight()) {
					BattleCanvas.cameraX += 12;
				}
			} else if (t < 2) {
				if (canMoveRight()) {
					posX += 8;
				}
				swordSheet.drawRegion(BattleCanvas.graphics, 4,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX - 10,
						posY - BattleCanvas.cameraY + 3);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX,
						posY - BattleCanvas.cameraY + 5);
				if (posX - BattleCanvas.cameraX >= ((BattleCanvas.screenWidth >> 2) * 3)
						- 20
						&& BattleCanvas.canScrollRight()) {
					BattleCanvas.cameraX += 8;
				}
			} else if (t < 4) {
				// Steps 2 and 3 both take this branch, each moving 4px.
				if (canMoveRight()) {
					posX += 4;
				}
				swordSheet.drawRegion(BattleCanvas.graphics, 2,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
				if (posX - BattleCanvas.cameraX >= ((BattleCanvas.screenWidth >> 2) * 3)
						- 20
						&& BattleCanvas.canScrollRight()) {
					BattleCanvas.cameraX += 4;
				}
			} else if (t < 6) {
				frameIndex = 8;
				swordSheet.drawRegion(BattleCanvas.graphics, 0,
						posX - BattleCanvas.cameraX + 10,
						posY - BattleCanvas.cameraY - 32);
			} else {
				// Returns before tick++, so tick is 0 for the next action.
				state = 0;
				tick = 0;
				return;
			}
		} else {
			if (t < 1) {
				if (canMoveLeft()) {
					posX -= 12;
				}
				frameIndex = 7;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX + 26,
						posY - BattleCanvas.cameraY + 3);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX + 16,
						posY - BattleCanvas.cameraY + 5);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX + 22,
						posY - BattleCanvas.cameraY - 5);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX + 26,
						posY - BattleCanvas.cameraY + 3);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX + 28,
						posY - BattleCanvas.cameraY - 2);
				if (posX - BattleCanvas.cameraX <= (BattleCanvas.screenWidth >> 2)
						&& BattleCanvas.canScrollLeft()) {
					BattleCanvas.cameraX -= 12;
				}
			} else if (t < 2) {
				if (canMoveLeft()) {
					posX -= 8;
				}
				swordSheet.drawRegion(BattleCanvas.graphics, 5,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX + 26,
						posY - BattleCanvas.cameraY + 3);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, 6,
						posX - BattleCanvas.cameraX + 16,
						posY - BattleCanvas.cameraY + 5);
				if (posX - BattleCanvas.cameraX <= (BattleCanvas.screenWidth >> 2)
						&& BattleCanvas.canScrollLeft()) {
					BattleCanvas.cameraX -= 8;
				}
			} else if (t < 4) {
				if (canMoveLeft()) {
					posX -= 4;
				}
				swordSheet.drawRegion(BattleCanvas.graphics, 3,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
				if (posX - BattleCanvas.cameraX <= (BattleCanvas.screenWidth >> 2)
						&& BattleCanvas.canScrollLeft()) {
					BattleCanvas.cameraX -= 4;
				}
			} else if (t < 6) {
				frameIndex = 8;
				swordSheet.drawRegion(BattleCanvas.graphics, 1,
						posX - BattleCanvas.cameraX - 20,
						posY - BattleCanvas.cameraY - 32);
			} else {
				state = 0;
				tick = 0;
				return;
			}
		}
		tick++;
	}

	/**
	 * A ten-step wind-up on tick % 10: frame 9 for steps 0-1, frame 10 for steps 2-8, and step 9
	 * ends the action. attacking turns on at step 2 and stays on after this action ends, because
	 * only drawAttack clears it.
	 */
	public final void startAttack() {
		if (tick % 10 < 2) {
			frameIndex = 9;
		} else if (tick % 10 < 9) {
			frameIndex = 10;
			attacking = true;
		} else {
			tick = 0;
			state = 0;
			return;
		}
		applyFrame(frameIndex);
		tick++;
	}

	/**
	 * Does nothing until attacking is set. Each call then draws one step around the point (p1PosX,
	 * p1PosY), adds reach to p1PosX on the far side, and advances attackTick. Because attacking
	 * and attackKind are static, the effect is shared by the class rather than owned by one
	 * sprite.
	 */
	public final void drawAttack(int p1PosX, int p1PosY, int reach) {
		if (!attacking) {
			return;
		}
		effectPosY = p1PosY;
		// Kind 0 is a projectile. When flipped it starts at p1PosX + reach - 17 and steps
		// right by 5, 10, 25, 56 and 65. Otherwise it starts at p1PosX - 45 and steps left by 5,
		// 10, 25, 35 and 45. effectRange changes as it goes (45, 64, 20). Step 6 parks effectPosY
		// at -100 and clears attacking.
		if (attackKind == 0) {
			if (attackTick % 7 < 1) {
				effectRange = 45;
				// For example, with p1PosX 100 and reach 20, the flipped effect starts at 103 and
				// reaches 168 on step 5. The unflipped effect starts at 55 and reaches 10.
				effectPosX = flipped ? p1PosX + reach - 17 : p1PosX - 45;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 8 : 7,
						effectPosX - BattleCanvas.cameraX,
						effectPosY - BattleCanvas.cameraY);
			} else if (attackTick % 7 < 2) {
				effectPosX = flipped ? p1PosX + reach - 17 + 5
						: p1PosX - 45 - 5;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 8 : 7,
						effectPosX - BattleCanvas.cameraX,
						effectPosY - BattleCanvas.cameraY);
			} else if (attackTick % 7 < 3) {
				effectRange = 64;
				effectPosX = flipped ? p1PosX + reach - 17 + 10
						: p1PosX - 45 - 10;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 10 : 9,
						effectPosX - BattleCanvas.cameraX,
						effectPosY - BattleCanvas.cameraY);
			} else if (attackTick % 7 < 4) {
				effectPosX = flipped ? p1PosX + reach - 17 + 25
						: p1PosX - 45 - 25;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 10 : 9,
						effectPosX - BattleCanvas.cameraX,
						effectPosY - BattleCanvas.cameraY);
			} else if (attackTick % 7 < 5) {
				effectRange = 20;
				effectPosX = flipped ? p1PosX + reach - 17 + 56
						: p1PosX - 45 - 35;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 12 : 11,
						effectPosX - BattleCanvas.cameraX,
						effectPosY - BattleCanvas.cameraY);
			} else if (attackTick % 7 < 6) {
				effectPosX = flipped ? p1PosX + reach - 17 + 65
						: p1PosX - 45 - 45;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 12 : 11,
						effectPosX - BattleCanvas.cameraX,
						effectPosY - BattleCanvas.cameraY);
			} else {
				effectPosY = -100;
				attacking = false;
				attackTick = 0;
				return;
			}
		} else if (attackKind == 2) {
			// Places four bursts around the point: left and right at p1PosX - 36 and p1PosX +
			// reach, and above and below at p1PosX - 5 with p1PosY ± 10. The positions are stored
			// only in steps 0-1, so later steps draw at the same spots even if the point moves.
			effectRange = 30;
			if (attackTick % 9 < 2) {
				// With p1PosX 100 and reach 20, flipped puts point 0 at 120 and point 2 at 64;
				// unflipped swaps them.
				hitXs[0] = flipped ? p1PosX + reach : p1PosX - 36;
				hitYs[0] = p1PosY;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 13 : 14,
						hitXs[0] - BattleCanvas.cameraX, hitYs[0]
								- BattleCanvas.cameraY);
				hitXs[1] = flipped ? p1PosX - 5 : p1PosX - 5;
				hitYs[1] = p1PosY + 10;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 13 : 14,
						hitXs[1] - BattleCanvas.cameraX, hitYs[1]
								- BattleCanvas.cameraY);
				hitXs[2] = flipped ? p1PosX - 36 : p1PosX + reach;
				hitYs[2] = p1PosY;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 14 : 13,
						hitXs[2] - BattleCanvas.cameraX, hitYs[2]
								- BattleCanvas.cameraY);
				hitXs[3] = flipped ? p1PosX - 5 : p1PosX - 5;
				hitYs[3] = p1PosY - 10;
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 13 : 14,
						hitXs[3] - BattleCanvas.cameraX, hitYs[3]
								- BattleCanvas.cameraY);
			} else if (attackTick % 9 < 4) {
				// Each later pair of steps moves to the next region pair, 15/16, then 17/18, then
				// 19/20, with point 2 mirrored against the others.
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 15 : 16,
						hitXs[0] - BattleCanvas.cameraX, hitYs[0]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 15 : 16,
						hitXs[1] - BattleCanvas.cameraX, hitYs[1]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 16 : 15,
						hitXs[2] - BattleCanvas.cameraX, hitYs[2]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 15 : 16,
						hitXs[3] - BattleCanvas.cameraX, hitYs[3]
								- BattleCanvas.cameraY);
			} else if (attackTick % 9 < 6) {
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 17 : 18,
						hitXs[0] - BattleCanvas.cameraX, hitYs[0]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 17 : 18,
						hitXs[1] - BattleCanvas.cameraX, hitYs[1]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 18 : 17,
						hitXs[2] - BattleCanvas.cameraX, hitYs[2]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 17 : 18,
						hitXs[3] - BattleCanvas.cameraX, hitYs[3]
								- BattleCanvas.cameraY);
			} else if (attackTick % 9 < 8) {
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 19 : 20,
						hitXs[0] - BattleCanvas.cameraX, hitYs[0]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 19 : 20,
						hitXs[1] - BattleCanvas.cameraX, hitYs[1]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 20 : 19,
						hitXs[2] - BattleCanvas.cameraX, hitYs[2]
								- BattleCanvas.cameraY);
				swordSheet.drawRegionBottom(BattleCanvas.graphics, flipped ? 19 : 20,
						hitXs[3] - BattleCanvas.cameraX, hitYs[3]
								- BattleCanvas.cameraY);
			} else {
				// Step 8 parks every point at -100, clears attacking and resets attackTick before
				// returning.
				attackTick = 0;
				attacking = false;
				for (int i = 0; i < (hitXs.length); i++) {
					hitXs[i] = -100;
					hitYs[i] = -100;
				}
				return;
			}
		}
		attackTick++;
	}

	/**
	 * Entries come four per frame (x, y, width, height), so frame n starts at n * 4; frame 2, for
	 * example, reads width from entry 10 and height from entry 11. Only the size is copied here,
	 * and draw reads the source x and y.
	 */
	private void applyFrame(int frame) {
		int off = frame << 2;
		width = frameTable[off + 2];
		height = frameTable[off + 3];
	}

	/**
	 * Blits frame frameIndex of the player image with the stored transform, at the world position
	 * minus the camera.
	 */
	public final void draw() {
		// Anchored at the bottom, so posY is the sprite's bottom edge.
		int frameOffset = frameIndex << 2;
		BattleCanvas.graphics.drawRegion(playerImage, frameTable[frameOffset],
				frameTable[frameOffset + 1], frameTable[frameOffset + 2],
				frameTable[frameOffset + 3], transform, posX
						- BattleCanvas.cameraX, posY - BattleCanvas.cameraY, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Answers from the first state-2 segment, while a state-3 segment can only grant movement. The
	 * margin is 10px. When the segment before a state-2 segment has state 4, the bound is
	 * cameraX + 10 instead of the segment startX. With no segments, the sprite must stay right of x
	 * = 3.
	 */
	final boolean canMoveLeft() {
		if (BattleCanvas.stage.segments != null) {
			for (int i = 0; i < BattleCanvas.stage.segments.length; i++) {
				if (BattleCanvas.stage.segments[i].state == 2) {
					if (i > 0
							&& BattleCanvas.stage.segments[i - 1].state == 4
							&& posX > BattleCanvas.cameraX + 10) {
						return true;
					}else if (posX > BattleCanvas.stage.segments[i].startX + 10) {
						return true;
					} else {
						return false;
					}
				} else if (BattleCanvas.stage.segments[i].state == 3) {
					if (posX > BattleCanvas.stage.segments[i].startX + 10) {
						return true;
					}
				}
			}
			// Segments exist but none gave an answer, so movement is refused.
			return false;
		} else {
			if (posX > 3) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Mirrors canMoveLeft: the first state-2 segment decides and a state-3 segment can only allow
	 * movement. With no segments, the sprite must stay width + 3 px from the stage's right edge,
	 * so a 256px stage and width 22 allow posX up to 230.
	 */
	final boolean canMoveRight() {
		if (BattleCanvas.stage.segments != null) {
			for (int i = 0; i < BattleCanvas.stage.segments.length; i++) {
				if (BattleCanvas.stage.segments[i].state == 2) {
					// 36px is kept before a state-2 segment's endX. A state-3 segment allows
					// up to endX itself.
					if (posX < BattleCanvas.stage.segments[i].endX - 36) {
						return true;
					} else {
						return false;
					}
				} else if (BattleCanvas.stage.segments[i].state == 3) {
					if (posX <= BattleCanvas.stage.segments[i].endX) {
						return true;
					}
				}
			}
			return false;
		} else {
			if (posX < (BattleCanvas.stage.widthPx - 3)
					- width) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Compares the screen y of the bottom edge with the lane top below the HUD, and the top line
	 * itself still allows a step. For example, with hudHeight 20 and laneTop 30, moving up is
	 * allowed while screen y >= 50.
	 */
	final boolean canMoveUp() {
		if (posY - BattleCanvas.cameraY >= BattleCanvas.hudHeight + BattleCanvas.laneTop) {
			return true;
		}
		return false;
	}

	/**
	 * The lower bound is exclusive: with laneHeight 40 and the same numbers, moving down is
	 * allowed while screen y < 90.
	 */
	final boolean canMoveDown() {
		if (posY - BattleCanvas.cameraY < BattleCanvas.hudHeight + BattleCanvas.laneTop
				+ BattleCanvas.laneHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Indexed by the static attackKind, so it needs no instance. attackNames has three entries, so
	 * only kinds 0-2 are valid here.
	 */
	static String getAttackName() {
		return attackNames[attackKind];
	}

	int leftTransform = Sprite.TRANS_MIRROR;

	int rightTransform = Sprite.TRANS_NONE;

	static SpriteSheet swordSheet;

	/**
	 * Action selector. Actions that finish set it back to 0, and flinch does nothing while it is
	 * 9.
	 */
	int state;

	/**
	 * One counter shared by every action method, so switching actions without a reset carries the
	 * count over.
	 */
	int tick;

	int score;

	int hp;

	int maxHp;

	int hitWidth;

	int animSpeed;

	int knockbackDamage;

	boolean summonLearned = false;

	/**
	 * Static, so every instance shares one facing direction; the constructor sets it to true.
	 */
	static boolean facingRight;

	int energy;

	int maxEnergy;

	int swordDamage;

	static Image playerImage;

	/**
	 * Points at frameRects and is read by applyFrame and draw.
	 */
	short[] frameTable;

	int transform;

	int frameIndex;

	// player frames as x, y, width, height in player.png
	static final short[] frameRects = { 70, 0, 21, 30, 74, 30, 21, 29, 24, 0,
			25, 28, 74, 59, 19, 30, 48, 28, 22, 30, 0, 60, 25, 29, 49, 0, 18,
			28, 0, 0, 24, 32, 0, 32, 27, 28, 25, 60, 26, 27, 51, 58, 23, 29,
			27, 28, 21, 32, 25, 87, 28, 11 };

	/**
	 * Region table given to the SpriteSheet built from /sword.png; the region numbers in the draw
	 * calls index into it.
	 */
	static final short[] swordRects = { 78, 26, 36, 27, 78, 53, 36, 27, 88, 246,
			36, 17, 88, 263, 36, 17, 0, 243, 19, 6, 104, 144, 19, 6, 114, 26, 8,
			9, 0, 122, 60, 40, 0, 162, 60, 40, 0, 0, 78, 61, 0, 61, 78, 61, 78,
			100, 36, 22, 85, 200, 36, 22, 41, 202, 44, 26, 41, 228, 44, 26, 0,
			254, 44, 26, 44, 254, 44, 26, 60, 122, 44, 26, 60, 148, 44, 26, 60,
			174, 44, 26, 78, 0, 44, 26, 78, 80, 41, 20, 85, 222, 33, 24, 104,
			122, 19, 22, 0, 202, 41, 41 };

	/**
	 * Chooses both the drawAttack branch and the entry from attackNames, and is shared by every
	 * instance.
	 */
	static int attackKind;

	/**
	 * Step counter for drawAttack, kept apart from tick so the effect and the body action count
	 * separately.
	 */
	int attackTick;

	int effectPosX, effectPosY;

	/**
	 * Set per step by drawAttack: 45, 64 and then 20 for kind 0, and 30 for kind 2.
	 */
	int effectRange;

	int[] hitXs, hitYs;

	static final String[] attackNames = { "\u6025\u901f\u51b0\u51bb", "\u53ec\u5524\u4e0d\u6b7b\u9e1f", "\u7206\u88c2\u6597\u6c14" };

	/**
	 * Chooses which side drawAttack's effects start from, independent of facingRight.
	 */
	boolean flipped;

	/**
	 * Raised by startAttack and cleared only by drawAttack when its sequence ends.
	 */
	static boolean attacking = false;
}
