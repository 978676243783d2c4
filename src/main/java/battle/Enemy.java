/*
 * Runs one on-screen opponent as a state machine whose update methods each do nothing unless the
 * state matches, so a caller can invoke all of them every frame. Position lives in the static
 * negated viewX/viewY pair; updateBounds copies it into posX/posY and takes width and height from
 * the current frame, and hitTest, engage and the attack effect read those fields as of its last
 * call. Kind 1 cycles idle, charge and retreat by itself, while kinds 2 and 3 walk toward the
 * player, lunge when in range and take damage in engage.
 */
package battle;

public final class Enemy
    extends SpriteBox
{

  	int kind;
	int frameCount;
	int state;
	int timer;
	int phase;
	int frame;
	int health;
	int maxHealth;
	int variant;
	int attackType;	// attack variant of kind 3, chosen at random
	SpriteSet[] frames;
	boolean facingRight;
	SpriteSheet effect;

	// Attack range (how far the attack reaches, in pixels)
	byte attackRange;
	/**
	 * Shared by every Enemy and stored negated: updateBounds sets posX = -viewX, so adding to
	 * viewX moves the enemy left on screen.
	 */
	static int viewX;
	/**
	 * Negated like viewX: posY = -viewY, so viewY -= 2 moves the enemy 2 px down the screen.
	 */
	static int viewY;

	// AI state constants
	static final int STATE_IDLE = 0;
	static final int STATE_ATTACK = 1;	// attacking
	static final int STATE_RETREAT = 2;	// retreating
	static final int STATE_FALL = 3;	// falling after health ran out
	static final int STATE_INACTIVE = 4;
	static final int STATE_DEFEAT = 5;	// defeated
	static final int STATE_APPROACH = 6;	// approaching player

	boolean spawned;

    	public Enemy(int kind)
    	{
        		Fighter.images = null;
        	this.kind=kind;
		// Each kind fills frames from its own SpriteSet indices; any other kind leaves frames
		// null, health 0 and state 0, which is STATE_IDLE.
		if (kind == 1)
		{
			this.frameCount = 3;
			this.frames = new SpriteSet[this.frameCount];
			for (int i = 0; i < 3; i++)
			{
				this.frames[i] = new SpriteSet(22 + i, true);
			}
			this.state = STATE_INACTIVE;
			this.spawned = false;
			this.health = 70;
			this.maxHealth = 70;
			return;
		}
		else if (kind == 2)
		{
			this.frameCount = 6;
			this.frames = new SpriteSet[this.frameCount];
			for (int i = 0; i < 3; i++)
			{
				this.frames[i] = new SpriteSet(8 + i, false);
			}
			// Frames 3–5 are sets 14–16, so sets 11–13 are skipped here; kind 3 uses them as its
			// frames 0–2.
			for (int i = 3; i < 6; i++)
			{
				this.frames[i] = new SpriteSet(11 + i, false);
			}
			this.health = 180;
			this.maxHealth = 180;
			this.attackRange = 20;
			this.state = STATE_INACTIVE;
			this.spawned = false;
			this.facingRight = false;
			return;
		}
		else if (kind == 3)
		{
			this.frameCount = 8;
			this.frames = new SpriteSet[this.frameCount];
			for (int i = 0; i < 3; i++)
			{
				this.frames[i] = new SpriteSet(11 + i, false);
			}
			for (int i = 3; i < this.frameCount; i++)
			{
				this.frames[i] = new SpriteSet(14 + i, false);
			}
			this.health = 250;
			this.maxHealth = 250;
			this.attackRange = 25;
			this.state = STATE_INACTIVE;
			this.spawned = false;
			this.facingRight = false;
			return;
		}
    	}

	// Activate this enemy at the given x position
	public final void spawnAt(int wx)
	{
		// wx is in viewX terms, so spawnAt(-120) places the enemy at posX 120 and posY 50 after
		// the next updateBounds; kind 1 starts idle and the others start approaching.
		if (this.kind == 1)
		{
			this.state = STATE_IDLE;
			this.variant = this.kind;
			Enemy.viewX = wx;
			Enemy.viewY = -50;
			this.spawned = true;
		} else
		{
			this.state = STATE_APPROACH;
			Enemy.viewX = wx;
			Enemy.viewY = -50;
			this.spawned = true;
		}
	}

	// Advance the walk-cycle frame based on phase counter
	private void updateFrame()
	{
		// Eight-tick cycle giving frames 0,0,2,2,0,0,1,1; it is called only from draw, so kind 1
		// animates once per drawn frame.
		int f = this.phase & 7;
		if (f < 2)
		{
			this.frame = 0;
		} else if (f < 4)
		{
			this.frame = 2;
		} else if (f < 6)
		{
			this.frame = 0;
		} else
		{
			this.frame = 1;
		}
		this.phase++;
	}

	// Idle: kind 1 waits a random time before attacking, others hold a pose
	public final void updateIdle()
	{
		if (this.state != STATE_IDLE)
		{
		} else if (this.kind == 1)
		{
			// The threshold is redrawn every tick; if randomInt(3) returns 1 it is 70, so the wait
			// is not fixed when idling begins.
			if (this.timer > BattleCanvas.randomInt(3) * 20 + 50)
			{
				this.state = STATE_ATTACK;
				this.timer = 0;
			} else
			{
				this.timer++;
			}
		} else if (this.kind != 2)
		{
			if (this.kind == 3)
			{
				this.frame = 0;
			}
		} else
		{
			this.frame = 2;
		}
	}

	// Approach player: move toward player until within attackRange
	public final void updateApproach()
	{

		if (this.state != STATE_APPROACH)
		{

		} else  
           {
              if(this.kind==1)
              {
            	  
            	  
            }
			else 
			{			
				// Walk frames change every four ticks: timer 0–3 shows frame 0, 4–7 frame 1, 8–11
				// frame 2.
				int f = this.timer % 12;
				if (f < 4)
				{
					this.frame = 0;
				} else if (f < 8)
				{
					this.frame = 1;
				} else if (f < 12)
				{
					this.frame = 2;
				}
			if (!this.facingRight && Enemy.viewX < 0) {
				
				// viewX += 2 lowers posX by 2, stepping toward a player on the left. Inside
				// attackRange it still creeps forward one tick in 30.
				if(this.posX-(BattleCanvas.player.posX-BattleCanvas.cameraX+BattleCanvas.player.width)>this.attackRange) {
				
				Enemy.viewX += 2;
				
				}else  if(BattleCanvas.randomInt(30)==0)
				{
					Enemy.viewX += 2;
					
				}
			
			}
			else if (this.facingRight) {
			
				// Walking right stops once posX reaches screenWidth - 40; on a 176-px screen that
				// is posX 136.
				if (Enemy.viewX > -(BattleCanvas.screenWidth -40)) {
				
				Enemy.viewX -= 2;
				
				}
			
			}
			
			// Aligns the enemy's bottom edge with player.posY + 22 within 1 px, 2 px per tick:
			// player posY 60 and enemy bottom 70 give a gap of 12, so viewY drops and the enemy
			// moves down.
			if(BattleCanvas.player.posY+22-(this.posY+this.height)>1)
			
			{
				Enemy.viewY-=2;
			}else if(BattleCanvas.player.posY+22-(this.posY+this.height)<-1)
			
				Enemy.viewY+=2;
			
			}
				this.timer++;
			
		}
			
	}

	// Render the current frame and the health bar
	public final void draw()
	{
		if (this.state == STATE_INACTIVE)
		{
		} else if (this.kind == 1)
		{
			updateFrame();
			if (this.frame == 0)
			{
				this.frames[this.frame].drawAt(Enemy.viewX, Enemy.viewY+10);
			} else if (this.frame == 2)
			{
				this.frames[this.frame].drawAt(Enemy.viewX, Enemy.viewY-20);
			} else
			{
				this.frames[this.frame].drawAt(Enemy.viewX, Enemy.viewY-20);
			}
			drawHealthBar();
		} else
			{	
				this.frames[this.frame].drawAt(Enemy.viewX, Enemy.viewY);
				// The effect is placed from posX/posY, using region 1 for timer 1–3 and region 0
				// for timer 0 and 4–8; nothing is drawn from 9 on.
				if (this.kind == 3 && this.state == STATE_ATTACK && this.attackType == 0 && this.effect != null)
				{
					if (this.timer >= 1 && this.timer < 4)
					{
						this.effect.drawRegion(BattleCanvas.graphics, 1, this.posX - 20, this.posY + 50);
					} else if (this.timer < 9)
					{
						this.effect.drawRegion(BattleCanvas.graphics, 0, this.posX - 30, this.posY + 45);
					}
				}
				drawHealthBar();
		}
	}

	// Knock back and lose one health point; start falling when health runs out
	public final void takeSpellHit()
	{
		if (this.kind == 1)
		{
			// Knockback pushes away from the player: kind 1 always moves 2 px left; others move 6
			// px left when the player is to the right (only while posX > 0), else 6 px right while
			// posX is below screenWidth + 40.
			Enemy.viewX += 2;
		} else if (this.facingRight)
		{
			if (Enemy.viewX < 0)
			{
				Enemy.viewX += 6;
			}
		} else if (Enemy.viewX > -(BattleCanvas.screenWidth + 40))
		{
			Enemy.viewX -= 6;
		}
        
		this.health--;
		if (this.health <= 0)
		{
			this.state = STATE_FALL;
			this.timer = 0;
		}
	}

	// Retreat for kind 1: move back until the resting position is reached
	public final void updateRetreat()
	{
		if (this.kind == 1)
		{
			if (this.state != STATE_RETREAT)
			{
				return;
			}
			 
			// Moves right on screen until viewX reaches 40 or less, then waits again.
			Enemy.viewX -= 4;
			// From the reset value 100 this takes 15 ticks (100 - 15 × 4 = 40).
			if (Enemy.viewX <= 40)
			{
				this.state = STATE_IDLE;
			}
		}
	}

	// Attack animation: step through attack frames, move attacker back on completion
	public final void updateAttack()
	{
		if (this.state != STATE_ATTACK)
		{
			return;
		}
		else if (this.kind == 1)
		{
			// Charges left 15 px per tick. Once past screenWidth + 200 it jumps back to viewX =
			// 100 and picks a new lane: variant 0 → -20, 1 → -35, 2 → -50.
			Enemy.viewX -= 15;
			if (-Enemy.viewX > BattleCanvas.screenWidth + 200)
			{
				this.state = STATE_RETREAT;
				this.timer = 0;
				Enemy.viewX = 100;
				this.variant = BattleCanvas.randomInt(3);
				if (this.variant == 1)
				{
					Enemy.viewY = -35;
				} 
				else if (this.variant == 0)
				{
					Enemy.viewY = -20;
				} 
				else if (this.variant == 2)
				{
					Enemy.viewY = -50;
				}
				return;
			}
		} 
		else if (this.kind == 2)
		{
			// Kind 2 shows frame 5 for timer 0–2, 4 for 3–5 and 3 for 6–8; at 9 it subtracts
			// attackRange, undoing the lunge engage added when the attack began.
			if (this.timer < 3)
			{
				this.frame = 5;
			} 
			else if (this.timer < 6)
			{
				this.frame = 4;
			} 
			else if (this.timer >= 9)
			{
				this.state = STATE_IDLE;
				this.timer = 0;
				Enemy.viewX -= this.attackRange;
				return;
			} 
			else
			{
				this.frame = 3;
			}
		} 
		else if (this.kind == 3)
			{
			// Type 0 shows frame 3 for timer 0–2 and 4 for 3–8, then at 9 removes engage's 6-px
			// lunge; type 1 runs frames 5, 7, 6 in four-tick steps and removes the 15-px lunge at
			// 12.
			if (this.attackType == 0)
			{
				if (this.timer < 3)
				{
					this.frame = 3;
				} 
				else if (this.timer >= 9)
				{
					this.state = STATE_IDLE;
					this.timer = 0;
					Enemy.viewX -= 6;
					return;
				} 
				else
				{
					this.frame = 4;
				}
			} 
			else if (this.timer < 4)
			{
				this.frame = 5;
			} 
			else if (this.timer < 8)
			{
				this.frame = 7;
			} 
			else if (this.timer >= 12)
			{
				this.state = STATE_IDLE;
				this.timer = 0;
				Enemy.viewX -= 15;
				// A 1-in-20 draw chains straight into a type 0 attack, re-adding its 6-px lunge
				// with timer already at 0.
				if (BattleCanvas.randomInt(20) == 0)
				{
					this.state = STATE_ATTACK;
					this.attackType = 0;
					Enemy.viewX += 6;
				}
				return;
			} 
			else
			{
				this.frame = 6;
			}
		}
		this.timer++;
	}

	// Check collision with player hitbox, apply damage, trigger states
	public final void engage()
	{
		if (this.kind == 1)
		{
			return;
		}
		SwordSprite p = BattleCanvas.player;
		if (p.state == 3)
		{
			// While the player is in state 3, the hit area is overlapsSquare with size 6 placed 5
			// px beyond the player's facing side, in screen coordinates.
			int px = p.posX - BattleCanvas.cameraX;
			int py = p.posY - BattleCanvas.cameraY;
			if (!SwordSprite.facingRight)
			{
				if (overlapsSquare(px - 5, py, 6))
				{
					// A hit nudges the enemy 1 px away and subtracts swordDamage, going straight
					// to STATE_DEFEAT at zero or below; returning skips this tick's facing and
					// attack decisions.
					this.posX--;
					this.health -= p.swordDamage;
					if (this.health <= 0)
					{
						this.state = STATE_DEFEAT;
					}
					return;
				}
			} else if (overlapsSquare(px + p.width + 5, py, 6))
			{
				this.posX++;
				this.health -= p.swordDamage;
				if (this.health <= 0)
				{
					this.state = STATE_DEFEAT;
				}
				return;
			}
		}
		// Spell hits apply only to kind 2, while the player is in state 7 with attackKind 2,
		// tested at the spell position with spellReach.
		if (this.kind == 2 && p.state == 7 && SwordSprite.attackKind == 2)
		{
			for (int i = 0; i < 4; i++)
			{
				if (overlapsSquare(BattleCanvas.spellX - BattleCanvas.cameraX, BattleCanvas.spellY, BattleCanvas.spellReach))
				{
					if (SwordSprite.facingRight)
					{
						this.posX--;
						// The check reads health before the decrement, so at health 1 the hit
						// leaves 0 and defeat comes on the following hit.
						if (this.health-- <= 0)
						{
							this.state = STATE_DEFEAT;
						}
					} else
					{
						this.posX++;
						if (this.health-- <= 0)
						{
							this.state = STATE_DEFEAT;
						}
					}
					this.timer = 0;
					return;
				}
			}
		}
		if (BattleCanvas.player.posX - BattleCanvas.cameraX > this.posX)
		{
			this.facingRight = true;
		} else
		{
			this.facingRight = false;
		}
		if (this.state == STATE_IDLE && BattleCanvas.randomInt(30) == 0)
		{
			this.state = STATE_APPROACH;
			this.timer = 0;
			return;
		}
		// Attacks start only when the player is to the left, within reach as hitTest measures it
		// from the player's x plus attackRange, not already attacking, on a 1-in-20 draw; kind 2
		// lunges by attackRange, kind 3 by 6 or 15 px per its random attackType.
		if (!this.facingRight && hitTest(BattleCanvas.player.posX - BattleCanvas.cameraX + this.attackRange, BattleCanvas.player.posY, BattleCanvas.player.width) && this.state != STATE_ATTACK && BattleCanvas.randomInt(20) == 0)
		{
			this.state = STATE_ATTACK;
			if (this.kind == 2)
			{
				Enemy.viewX += this.attackRange;
			} else
			{
				this.attackType = BattleCanvas.randomInt(2);
				if (this.attackType == 0)
				{
					Enemy.viewX += 6;
				} else
				{
					Enemy.viewX += 15;
				}
			}
			this.timer = 0;
		}
	}

	// Falling: slide off screen, then mark as defeated
	public final void updateFall()
	{
		if (this.state != STATE_FALL)
		{

		}
		else  if (this.kind == 1)
		{
			// Kind 1 slides left 1 px per tick until viewX reaches 100 (posX -100), then is
			// defeated.
			if (Enemy.viewX < 100)
			{
				Enemy.viewX++;
				return;
			}
			this.state = STATE_DEFEAT;			
	    } 
		else if (Enemy.viewX > -(BattleCanvas.screenWidth + this.width + 10))
		{
			Enemy.viewX -= 2;
		} else
		{
			this.state = STATE_DEFEAT;
		}
	}

	private void drawHealthBar()
	{
		BattleCanvas.graphics.setColor(65535);
		BattleCanvas.graphics.drawRect(20, 22, BattleCanvas.screenWidth - 29, 8);
		BattleCanvas.graphics.setColor(255);
		// Multiplying before dividing keeps precision: on a 176-px screen, 35 of 70 health fills
		// 146 × 35 / 70 = 73 px.
		BattleCanvas.graphics.fillRect(21, 23, this.health * (BattleCanvas.screenWidth - 30) / this.maxHealth, 7);
	}

	public final void updateBounds()
	{
			this.posX=-viewX;
			this.posY=-viewY;
			this.width = this.frames[this.frame].widthPx;
			this.height = this.frames[this.frame].heightPx;  
	}

	// Returns true if point (x, y) with range is within this enemy's bounding box
	public final boolean hitTest(int x, int y, int range)
	{	
		if (this.state == STATE_INACTIVE)
		{
			return false;
		} else if (this.kind == 1)
		{
			// Kind 1 is hit only where [x, x + range) overlaps [posX + 10, posX + width - 6) and y
			// lies from posY + 40 to posY + 60 inclusive.
			if (this.posX + 10 < x + range &&
					y >= this.posY + 40 &&
					x < this.posX + this.width - 6 &&
					y <= this.posY + 60)
			{
				return true;
			}
			return false;
		} else
		{
			// Other kinds need horizontal overlap with [posX, posX + width) and y + 22 within 1 px
			// of the bottom edge, the alignment updateApproach steers toward: with posY 40 and
			// height 42, y must be 59 to 61.
			if (x + range > this.posX &&
					x < this.posX + this.width &&
					y + 22 - (this.posY + this.height) <= 1 &&
					  y + 22 - (this.posY + this.height) >= -1)
			{
				return true;
			}
		}
		return false;
	}
}
