/*
 * Runs the per-tick game logic on a full-screen canvas: it moves and collides monsters with the
 * player, and steps the player's moving point across a byte tile map, shared through
 * midlet.tileMap. Each stepping call converts the point's stepByte/stepTry coordinates to a tile
 * column and row, and blocks, pushes or clears tiles along the way. A pushed box is tracked in two
 * places that must change together: a +100 marker in the map cell, and a pixel entry in boxes.
 * Cleared tiles go into player.slotStates with a countdown and are written back when it runs out.
 * Both methods read and write many player fields directly, so the order of statements inside each
 * tick matters.
 */
package cn.com.fenleria;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
{
  /**
   * Used to convert stepTry into a map row and to test whether a monster has left the visible
   * area.
   */
  private int screenHeight;
  /**
   * Used to convert stepByte and box x coordinates into a map column and to test whether a monster
   * has left the visible area.
   */
  private int screenWidth;
  private ExplosionEffect boss;
  private Image cloudImage;
  /**
   * Monsters updated by updateMonsters; each one is handled differently depending on its dead
   * flag.
   */
  private Player2[] bosses;
  private Image bufferImage;
  /**
   * Passability limit for pushBlocks: a map value above count blocks the step, and a box may only
   * be pushed into a cell whose value is at most count.
   */
  private int count;
  /**
   * Owner of tileMap and of randomInt, both used during each tick.
   */
  ElementMidlet midlet;
  public Player player;
  private int counter;
  /**
   * Picks the respawn argument for off-screen dead monsters: 120 below level 2, 240 from level 2
   * up.
   */
  public int level;
  
  private int[][] blocks;
  /**
   * Map value that stepCase 1 clears to -1 and that the slot countdown later writes back; it also
   * never blocks a step in the non-push branches.
   */
  private int selectedTile;
  
  /**
   * Each entry holds a box's x in [0] and y in [1], in the same space as stepByte/stepTry, so the
   * same +640-minus-screen-size formula maps it to the cell holding its +100 marker.
   */
  private int[][] boxes;
  /**
   * Added to a monster's posX to get its screen x in the off-screen test.
   */
  private int offsetX;
  /**
   * Added to a monster's posY to get its screen y in the off-screen test.
   */
  private int cameraY;
  
 
  private void updateMonsters()
  {
    // Each monster is updated on its own; none of them reads another monster's state.
    for(int i = 0; i < this.bosses.length; i++)
    {
      if(!this.bosses[i].dead) {
        // A live monster only starts a new hop when it is idle (hitPoints 0) and its cooldown has
        // run out (attackPower 0), and the player's reference point lies near its home spot, which
        // is held in armor and speedBoost.
        if ((this.bosses[i].hitPoints == 0) && (this.bosses[i].attackPower == 0) && (isWithin(this.player.posX + 8, this.player.posY + 10, this.bosses[i].armor + 10, this.bosses[i].speedBoost + 10, 32, 32)))
        {
          // Every hop starts from the home position, so the +40 x drift of the previous hop is
          // discarded.
          this.bosses[i].posX = this.bosses[i].armor;
          this.bosses[i].posY = this.bosses[i].speedBoost;
          // hitPoints works as a 20-tick hop timer. It is decremented below in the same tick, so
          // the monster moves while the value is 20 down to 1.
          this.bosses[i].hitPoints = 20;
        }

        // Values 20 to 11 rise 3 and move right 2 per tick, and values 10 to 1 fall by the same
        // amount. Over ten ticks each way the net change is y 0 and x +40.
        if (this.bosses[i].hitPoints > 10) {
          this.bosses[i].posY -= 3;
          this.bosses[i].posX += 2;
          if (this.bosses[i].hitPoints > 15)
            this.bosses[i].frame = 0;
          else
            this.bosses[i].frame = 1;
        }
        else if (this.bosses[i].hitPoints > 0) {
          this.bosses[i].posY += 3;
          this.bosses[i].posX += 2;
          if (this.bosses[i].hitPoints > 5)
            this.bosses[i].frame = 0;
          else {
            this.bosses[i].frame = 1;
          }

        }

        // Hits are only tested during a hop; an idle monster cannot be struck.
        if (this.bosses[i].hitPoints > 0) {
          this.bosses[i].hitPoints -= 1;
          if (collideWithPlayer(this.bosses[i].posX + 10, this.bosses[i].posY + 10, 16, 16))
          {
            
          }
          if (checkPlayerAttack(this.bosses[i].posX + 10, this.bosses[i].posY + 10, 12, 12)) {
            this.bosses[i].delay = 10;
            // Damage equals the player's threshold for the current stepE2 minus this monster's
            // cost for the current stepCase. When the cost is larger, the difference is negative
            // and energy increases.
            this.bosses[i].energy -= this.player.thresholds[this.player.stepE2] - this.bosses[i].costs[this.player.stepCase];
            if (this.bosses[i].energy <= 0) {
              // setType receives the player's current stepCase, so the finishing attack decides
              // what the monster becomes.
              this.bosses[i].setType(this.player.stepCase);
            }
          }
          if (this.bosses[i].hitPoints == 0) {
            this.bosses[i].attackPower = this.midlet.randomInt(50);
          }
        }
        // The cooldown counts down on every tick, including ticks when the monster is not hopping.
        if (this.bosses[i].attackPower > 0) {
          this.bosses[i].attackPower -= 1;
        }
        if (this.bosses[i].delay > 0)
          this.bosses[i].delay -= 1;
      }
      else
      {
        // For a dead monster, hitPoints acts as a pickup window. While it is above 0, touching the
        // player collects the monster.
        if (this.bosses[i].hitPoints > 0) {
          this.bosses[i].hitPoints -= 1;
          if (isWithin(this.bosses[i].posX + 8, this.bosses[i].posY + 8, this.player.posX + 8, this.player.posY + 10, 10, 10)) {
            // The player's counter for this monster's kind rises by one per pickup and stops at
            // 10.
            if (this.player.moveTimers[this.bosses[i].kind] < 10) {
              this.player.moveTimers[this.bosses[i].kind] += 1;
            }
            // Zeroing hitPoints ends the window at once, so one monster is collected only once.
            this.bosses[i].hitPoints = 0;
          }
        } else if ((this.bosses[i].posX + this.offsetX + 20 <= 0) || (this.bosses[i].posX + this.offsetX >= this.screenWidth) || (this.bosses[i].posY + this.cameraY + 20 <= 0) || (this.bosses[i].posY + this.cameraY >= this.screenHeight))
        {
          // This branch is reached only after the window is over and the monster is fully
          // off-screen, treating the sprite as 20 pixels wide and tall; for example, with offsetX
          // 0 it is off-screen once posX is -20 or less.
          if (this.level < 2) {
            this.bosses[i].respawn(120);
          }
          else
            this.bosses[i].respawn(240);
        }
      }
    }
  }

  // Map tiles of 100 and above hold a pushable box; pushing moves the box and its +100 to the next tile.
  private void pushBlocks()
  {
    // The stepping below runs only while flagGoto is set; the slot countdown after this block runs
    // on every call.
    if (this.player.flagGoto) {
      if (this.player.stepD > 1) {
        // stepH picks the direction: 0 is row-1, 1 is row+1, 2 is column-1, 3 is column+1.
        if (this.player.stepH == 0) {
          // The row index is (stepTry + 640 - screenHeight) / 16. For example, with screenHeight
          // 208 and stepTry 16 it is (16 + 432) / 16 = 28.
          if ((this.player.stepTry + 640 - this.screenHeight) / 16 >= 0) {
            // With stepCase 2 the step pushes boxes. Any other stepCase only blocks, or with
            // stepCase 0 strips the box marker.
            if (this.player.stepCase == 2) {
              // The point's own cell is checked here because, moving up, the truncated row already
              // is the leading row.
              if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                this.player.stepD = 1;
              }
              // Row 0 has no row above it, so a push is only tried from row 1.
              if ((this.player.stepTry + 640 - this.screenHeight) / 16 >= 1) {
                // The box moves only if the target cell is passable (at most count). A cell that
                // already holds a box reads 100 or more there, so boxes never stack.
                if ((this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 - 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] <= this.count))
                {
                  // The boxes entry is found by converting its pixel position to a cell; only the
                  // first match moves.
                  for (int i = 0; i < this.boxes.length; i++)
                    if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.stepByte + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.stepTry + 640 - this.screenHeight) / 16))
                    {
                      // The pixel position moves by exactly one 16-pixel tile, so the entry stays
                      // aligned with the marker moved below.
                      int[] box = this.boxes[i];
                      box[1] -= 16;
                      byte[] fromRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)];
                      int fromCol = (this.player.stepByte + 640 - this.screenWidth) / 16;
                      // The +100 marker is moved from the source cell to the target cell, leaving
                      // each cell's base value unchanged.
                      fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
                      byte[] toRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 - 1)];
                      int toCol = (this.player.stepByte + 640 - this.screenWidth) / 16;
                      toRow[toCol] = (byte)(toRow[toCol] + 100);

                      break;
                  }
                }
              }
            }
            else {
              if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] != this.selectedTile)
                {
                  this.player.stepD = 1;
                }
              }
              // stepCase 0 removes the marker from the map but leaves the matching boxes entry
              // where it is.
              if ((this.player.stepCase == 0) && 
                (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100)) {
                this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] - 100);
              }
            }

          }

        }
        else if (this.player.stepH == 1) {
          if (this.player.stepTry % 16 == 0) {
            // Rows run from 0 to 39, so the point's own row can be checked up to 39 and a push
            // target is only valid up to row 38.
            if ((this.player.stepTry + 640 - this.screenHeight) / 16 <= 39) {
              if (this.player.stepCase == 2) {
                if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                  this.player.stepD = 1;
                }
                // The pushed box lands in row+1, which must still be inside the map.
                if ((this.player.stepTry + 640 - this.screenHeight) / 16 <= 38) {
                  if ((this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] <= this.count))
                  {
                    for (int i = 0; i < this.boxes.length; i++)
                      if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.stepByte + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.stepTry + 640 - this.screenHeight) / 16))
                      {
                        int[] box = this.boxes[i];
                        box[1] += 16;
                        byte[] fromRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)];
                        int fromCol = (this.player.stepByte + 640 - this.screenWidth) / 16;
                        fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
                        byte[] toRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)];
                        int toCol = (this.player.stepByte + 640 - this.screenWidth) / 16;
                        toRow[toCol] = (byte)(toRow[toCol] + 100);

                        break;
                    }
                  }
                }
              }
              else {
                if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                  if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] != this.selectedTile)
                  {
                    this.player.stepD = 1;
                  }
                }
                if ((this.player.stepCase == 0) && 
                  (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100)) {
                  this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] - 100);
                }
              }

            }

          }
          else if ((this.player.stepTry + 640 - this.screenHeight) / 16 <= 38) {
            // With an unaligned point every index moves one row further: the leading cell is row+1
            // and the push target is row+2.
            if (this.player.stepCase == 2) {
              if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                this.player.stepD = 1;
              }
              // Row+2 must be 39 or less, so the push is tried only up to row 37.
              if ((this.player.stepTry + 640 - this.screenHeight) / 16 <= 37) {
                if ((this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 2)][((this.player.stepByte + 640 - this.screenWidth) / 16)] <= this.count))
                {
                  // The box searched for is the one in row+1, the leading cell, not the one in the
                  // point's own row.
                  for (int i = 0; i < this.boxes.length; i++)
                    if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.stepByte + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.stepTry + 640 - this.screenHeight) / 16 + 1))
                    {
                      int[] box = this.boxes[i];
                      box[1] += 16;
                      byte[] fromRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)];
                      int fromCol = (this.player.stepByte + 640 - this.screenWidth) / 16;
                      fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
                      byte[] toRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 2)];
                      int toCol = (this.player.stepByte + 640 - this.screenWidth) / 16;
                      toRow[toCol] = (byte)(toRow[toCol] + 100);

                      break;
                  }
                }
              }
            }
            else {
              if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] != this.selectedTile)
                {
                  this.player.stepD = 1;
                }
              }
              if ((this.player.stepCase == 0) && 
                (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100)) {
                this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16 + 1)][((this.player.stepByte + 640 - this.screenWidth) / 16)] - 100);
              }
            }

          }

        }
        else if (this.player.stepH == 2) {
          // Moving left works like moving up, using the column (stepByte + 640 - screenWidth) /
          // 16. The push target is the column to the left, so column 0 cannot push.
          if ((this.player.stepByte + 640 - this.screenWidth) / 16 >= 0) {
            if (this.player.stepCase == 2) {
              if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                this.player.stepD = 1;
              }
              // Column 0 has no neighbour on its left, so a push is only tried from column 1.
              if ((this.player.stepByte + 640 - this.screenWidth) / 16 >= 1) {
                if ((this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 - 1)] <= this.count))
                {
                  for (int i = 0; i < this.boxes.length; i++)
                    if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.stepByte + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.stepTry + 640 - this.screenHeight) / 16))
                    {
                      int[] box = this.boxes[i];
                      // Only x changes for a sideways push; y stays on the same row.
                      box[0] -= 16;
                      byte[] fromRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)];
                      int fromCol = (this.player.stepByte + 640 - this.screenWidth) / 16;
                      fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
                      byte[] toRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)];
                      // The marker moves to column-1 of the same row.
                      int toCol = (this.player.stepByte + 640 - this.screenWidth) / 16 - 1;
                      toRow[toCol] = (byte)(toRow[toCol] + 100);

                      break;
                  }
                }
              }
            }
            else {
              if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] != this.selectedTile)
                {
                  this.player.stepD = 1;
                }
              }
              if ((this.player.stepCase == 0) && 
                (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100)) {
                this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] - 100);
              }
            }

          }

        }
        else if (this.player.stepH == 3) {
          // Moving right mirrors moving down: stepByte being a multiple of 16 decides whether the
          // point's own column or the next one is the leading column.
          if (this.player.stepByte % 16 == 0) {
            // Columns run from 0 to 39; a push target one column to the right is only valid up to
            // column 38.
            if ((this.player.stepByte + 640 - this.screenWidth) / 16 <= 39) {
              if (this.player.stepCase == 2) {
                if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                  this.player.stepD = 1;
                }
                // The pushed box lands in column+1, so the push is tried only up to column 38.
                if ((this.player.stepByte + 640 - this.screenWidth) / 16 <= 38) {
                  if ((this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100) && (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 1)] <= this.count))
                  {
                    for (int i = 0; i < this.boxes.length; i++)
                      if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.stepByte + 640 - this.screenWidth) / 16) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.stepTry + 640 - this.screenHeight) / 16))
                      {
                        int[] box = this.boxes[i];
                        // The box shifts one tile to the right, matching the marker moved to
                        // column+1.
                        box[0] += 16;
                        byte[] fromRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)];
                        int fromCol = (this.player.stepByte + 640 - this.screenWidth) / 16;
                        fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
                        byte[] toRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)];
                        int toCol = (this.player.stepByte + 640 - this.screenWidth) / 16 + 1;
                        toRow[toCol] = (byte)(toRow[toCol] + 100);

                        break;
                    }
                  }
                }
              }
              else {
                if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] > this.count) {
                  if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] != this.selectedTile)
                  {
                    this.player.stepD = 1;
                  }
                }
                if ((this.player.stepCase == 0) && 
                  (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] >= 100)) {
                  this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] = (byte)(this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] - 100);
                }
              }

            }

          }
          else if ((this.player.stepByte + 640 - this.screenWidth) / 16 <= 38) {
            // With an unaligned point the leading cell is column+1 and the push target is
            // column+2, which needs column 37 or less.
            if (this.player.stepCase == 2) {
              if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 1)] > this.count) {
                this.player.stepD = 1;
              }
              // Column+2 must be 39 or less, so the push is tried only up to column 37.
              if ((this.player.stepByte + 640 - this.screenWidth) / 16 <= 37) {
                if ((this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 1)] >= 100) && (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 2)] <= this.count))
                {
                  for (int i = 0; i < this.boxes.length; i++)
                    if (((this.boxes[i][0] + 640 - this.screenWidth) / 16 == (this.player.stepByte + 640 - this.screenWidth) / 16 + 1) && ((this.boxes[i][1] + 640 - this.screenHeight) / 16 == (this.player.stepTry + 640 - this.screenHeight) / 16))
                    {
                      // Here the map is updated before the boxes entry; both change within the
                      // same iteration, so the result matches the other directions.
                      byte[] fromRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)];
                      int fromCol = (this.player.stepByte + 640 - this.screenWidth) / 16 + 1;
                      fromRow[fromCol] = (byte)(fromRow[fromCol] - 100);
                      byte[] toRow = this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)];
                      int toCol = (this.player.stepByte + 640 - this.screenWidth) / 16 + 2;
                      toRow[toCol] = (byte)(toRow[toCol] + 100);
                      // The matched entry is the box at column+1, the leading cell.
                      int[] box = this.boxes[i];
                      box[0] += 16;

                      break;
                  }
                }
              }
            }
            else {
              if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 1)] > this.count) {
                if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 1)] != this.selectedTile)
                {
                  this.player.stepD = 1;
                }
              }
              if ((this.player.stepCase == 0) && 
                (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 1)] >= 100)) {
                this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 1)] = (byte)(this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16 + 1)] - 100);
              }
            }
          }
        }
      }
      // Clearing works in stepCase 1 with stepE2 0, and only for a cell inside the 40 by 40 map;
      // it also runs on the last step, when stepD is 1.
      if ((this.player.stepD > 0) && 
        (this.player.stepCase == 1) && (this.player.stepE2 == 0) && 
        ((this.player.stepTry + 640 - this.screenHeight) / 16 >= 0) && ((this.player.stepTry + 640 - this.screenHeight) / 16 <= 39) && ((this.player.stepByte + 640 - this.screenWidth) / 16 >= 0) && ((this.player.stepByte + 640 - this.screenWidth) / 16 <= 39))
      {

        // Only a cell holding exactly selectedTile is cleared; a value of selectedTile+100 does
        // not match.
        if (this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] == this.selectedTile) {
          // Writing -1 frees the cell until the slot countdown writes selectedTile back.
          this.midlet.tileMap[((this.player.stepTry + 640 - this.screenHeight) / 16)][((this.player.stepByte + 640 - this.screenWidth) / 16)] = -1;
          // Remember the cleared tile in a free slot so it can be restored later
          for (int i = 0; i < this.player.slotStates.length; i++) {
            // A slot is free when its timer, in [2], is 0. Index [0] stores the column and [1] the
            // row, which is the reverse of the tileMap index order.
            if (this.player.slotStates[i][2] == 0) {
              this.player.slotStates[i][0] = ((this.player.stepByte + 640 - this.screenWidth) / 16);
              this.player.slotStates[i][1] = ((this.player.stepTry + 640 - this.screenHeight) / 16);
              // A timer of 60 is already decremented to 59 later in this same call. It restores
              // the cell when it reaches 1 and frees the slot at 0 on the following call.
              this.player.slotStates[i][2] = 60;
              this.player.stepNull += 1;
              break; 
            }
          }
          // Clearing a tile ends the move immediately.
          this.player.stepD = 0;
        }
      }

      // Without this countdown, flagGoto would never be cleared and the point would keep moving.
      if (this.player.stepD > 0)
        this.player.stepD -= 1; 
      else {
        // The point still advances once more below, on the same call that clears the flag.
        this.player.flagGoto = false;
      }
      // The position advances by stepP and stepO after the checks, so each call tests the cell
      // reached by the previous call.
      this.player.stepByte += this.player.stepP;
      this.player.stepTry += this.player.stepO;
    }

    // stepNull counts cells waiting to be restored. Once more than 12 are pending, every longer
    // timer is cut to 2.
    if (this.player.stepNull > 12) {
      for (int i = 0; i < this.player.slotStates.length; i++) {
        // A timer cut to 2 is decremented to 1 in the loop below during this same call, so all
        // pending cells are restored at once.
        if (this.player.slotStates[i][2] > 2) {
          this.player.slotStates[i][2] = 2;
        }
      }

    }

    // This countdown runs on every call, whether or not a move is in progress.
    for (int i = 0; i < this.player.slotStates.length; i++) {
      if (this.player.slotStates[i][2] > 0) {
        this.player.slotStates[i][2] -= 1;
        // Restoring at 1 rather than 0 keeps the slot occupied for one more call, then the next
        // decrement frees it.
        if (this.player.slotStates[i][2] == 1) {
          // slotStates stores column then row, so the tileMap index order is reversed here.
          this.midlet.tileMap[this.player.slotStates[i][1]][this.player.slotStates[i][0]] = (byte)this.selectedTile;
          this.player.stepNull -= 1;
        }
      }
    }

    // These run after every map update and restoration in this call, so they see this tick's final
    // tile map.
    updateItems();
    checkHits();
  }

}
