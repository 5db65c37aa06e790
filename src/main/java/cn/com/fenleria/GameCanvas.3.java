/*
 * Places the objects of each level for a full-screen Nokia canvas. loadLevel reads the public
 * level field and, for levels 0 to 4, builds new arrays of Projectile, Follower, Ghost and Player2
 * objects at hard-coded map positions. Every position is a map coordinate plus (screenWidth - 640)
 * or (screenHeight - 640), so screenWidth, screenHeight and, for Ghost, midlet must be set before
 * loadLevel runs. Level 0 also resets the collected count and adds 50 to one cell of the static
 * ElementMidlet.tileMap, so each run of that branch adds another 50. Any other level value changes
 * none of the fields.
 */
package cn.com.fenleria;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia FullCanvas, so drawing covers the whole display. The screen size fields below
 * drive every coordinate that loadLevel computes.
 */
public class GameCanvas
        extends FullCanvas {

    /**
     * Read in every position expression as (screenHeight - 640). It must hold the real display
     * height before loadLevel is called, or every y value is shifted by the wrong amount.
     */
    private int screenHeight;
    /**
     * Read as (screenWidth - 640) in every x expression. On a 176-pixel-wide display the shift is
     * -464, so a map x of 96 becomes screen x -368.
     */
    private int screenWidth;
    private Image backImage;
    private Player player;
    /**
     * Replaced by a new array on every level from 0 to 4, with 15, 8, 8, 13 and 5 entries. Each
     * entry's x and y equal hitRects[0] and hitRects[1], and hitRects[2] and hitRects[3] hold a
     * second point with the same screen shift.
     */
    private Projectile[] enemies;
    /**
     * Filled only by levels 0 and 4, with 4 and 3 entries. Levels 1 to 3 do not assign this field,
     * so it keeps whatever it held before.
     */
    private Follower[] bullets;
    /**
     * Filled only by levels 1 to 4, with 13, 12, 10 and 5 entries. Every entry in a level gets the
     * same threshold value.
     */
    private Ghost[] items;
    /**
     * Filled only by levels 0 and 4, with 3 and 8 entries. Each entry's armor and speedBoost are
     * set to the same values as its x and y.
     */
    private Player2[] bosses;
    /**
     * Set to 0 only in the level 0 branch. Other levels leave the count unchanged.
     */
    private int collected;
    private Image bufferImage;
    private int count;
    /**
     * Passed to every Ghost constructor in loadLevel. It must be non-null before a level from 1 to
     * 4 loads, as far as that constructor needs it.
     */
    ElementMidlet midlet;
    /**
     * Chooses the branch in loadLevel. Only the values 0 to 4 place anything.
     */
    public int level;
    /**
     * Written only by level 0, as a map x of 192 plus the screen shift. Levels 1 to 4 leave
     * originX and originY at their previous values.
     */
    private int originX;
    private int originY;
    private int[][] backupTiles;

    // Places the objects of the current level; map coordinates are shifted by (screen size - 640).
    private void loadLevel() {
        // Only the first level sets an origin, resets collected and changes the tile map. The
        // placement steps after that follow the same pattern as the other levels.
        if (level == 0) {
            // The origin gets the same screen shift as the objects. On a 240x320 display originX =
            // 192 - 400 = -208 and originY = 288 - 320 = -32.
            originX = (192+ (this.screenWidth-640));
            originY = (288+ (this.screenHeight-640));
            // Reset here so the count for level 0 starts from zero. Its value carries into later
            // levels, because their branches never touch it.
            collected = 0;
            // Adding back (640 - screen size) undoes the shift, so the indices do not depend on
            // the display. The row is 288 / 16 = 18 and the column is 192 / 16 = 12, which means
            // the branch always adds 50 to tileMap[18][12]. Because it uses += rather than =,
            // repeated loads keep adding to that cell.
            ElementMidlet.tileMap[(originY+ (640- this.screenHeight)) / 16][(originX+640- this.screenWidth) / 16] += 50;

            // Builds fresh objects first, because the index assignments below would throw
            // NullPointerException on an empty array slot. Levels 0 and 1 pass 120 to each
            // constructor, and levels 2 to 4 pass 240.
            enemies = new Projectile[15];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Projectile(120);
            }
            // The chained assignment makes the start point and hitRects[0..1] the same value. On a
            // 176x208 display this is x = 0 - 464 = -464 and y = 176 - 432 = -256.
            enemies[0].x = enemies[0].hitRects[0] = (0 + (this.screenWidth-640));
            enemies[0].y = enemies[0].hitRects[1] = (176 + (this.screenHeight-640));
            // The second point may differ in one axis or in both. Here only y changes (176 to 256
            // on the map), so both points lie on one vertical line.
            enemies[0].hitRects[2] = (0 + (this.screenWidth-640));
            enemies[0].hitRects[3] = (256 + (this.screenHeight-640));

            // Both axes differ for this enemy. On the map it goes from (48, 256) to (112, 320), a
            // step of 64 in each direction.
            enemies[1].x = enemies[1].hitRects[0] = (48 + (this.screenWidth-640));
            enemies[1].y = enemies[1].hitRects[1] = (256 + (this.screenHeight-640));
            enemies[1].hitRects[2] = (112 + (this.screenWidth-640));
            enemies[1].hitRects[3] = (320 + (this.screenHeight-640));

            // Here only x changes, from 96 to 16 on the map, so the second point is to the left of
            // the start.
            enemies[2].x = enemies[2].hitRects[0] = (96 + (this.screenWidth-640));
            enemies[2].y = enemies[2].hitRects[1] = (352 + (this.screenHeight-640));
            enemies[2].hitRects[2] = (16 + (this.screenWidth-640));
            enemies[2].hitRects[3] = (352 + (this.screenHeight-640));

            enemies[3].x = enemies[3].hitRects[0] = (96 + (this.screenWidth-640));
            enemies[3].y = enemies[3].hitRects[1] = (544 + (this.screenHeight-640));
            enemies[3].hitRects[2] = (176 + (this.screenWidth-640));
            enemies[3].hitRects[3] = (560 + (this.screenHeight-640));

            enemies[4].x = enemies[4].hitRects[0] = (208 + (this.screenWidth-640));
            enemies[4].y = enemies[4].hitRects[1] = (192 + (this.screenHeight-640));
            enemies[4].hitRects[2] = (288 + (this.screenWidth-640));
            enemies[4].hitRects[3] = (192 + (this.screenHeight-640));

            enemies[5].x = enemies[5].hitRects[0] = (320 + (this.screenWidth-640));
            enemies[5].y = enemies[5].hitRects[1] = (144 + (this.screenHeight-640));
            enemies[5].hitRects[2] = (272 + (this.screenWidth-640));
            enemies[5].hitRects[3] = (112 + (this.screenHeight-640));

            enemies[6].x = enemies[6].hitRects[0] = (352 + (this.screenWidth-640));
            enemies[6].y = enemies[6].hitRects[1] = (80 + (this.screenHeight-640));
            enemies[6].hitRects[2] = (416 + (this.screenWidth-640));
            enemies[6].hitRects[3] = (80 + (this.screenHeight-640));

            enemies[7].x = enemies[7].hitRects[0] = (480 + (this.screenWidth-640));
            enemies[7].y = enemies[7].hitRects[1] = (48 + (this.screenHeight-640));
            enemies[7].hitRects[2] = (576 + (this.screenWidth-640));
            enemies[7].hitRects[3] = (64 + (this.screenHeight-640));

            enemies[8].x = enemies[8].hitRects[0] = (544 + (this.screenWidth-640));
            enemies[8].y = enemies[8].hitRects[1] = (560 + (this.screenHeight-640));
            enemies[8].hitRects[2] = (496 + (this.screenWidth-640));
            enemies[8].hitRects[3] = (560 + (this.screenHeight-640));

            enemies[9].x = enemies[9].hitRects[0] = (480 + (this.screenWidth-640));
            enemies[9].y = enemies[9].hitRects[1] = (128 + (this.screenHeight-640));
            enemies[9].hitRects[2] = (576 + (this.screenWidth-640));
            enemies[9].hitRects[3] = (144 + (this.screenHeight-640));

            enemies[10].x = enemies[10].hitRects[0] = (448 + (this.screenWidth-640));
            enemies[10].y = enemies[10].hitRects[1] = (208 + (this.screenHeight-640));
            enemies[10].hitRects[2] = (512 + (this.screenWidth-640));
            enemies[10].hitRects[3] = (208 + (this.screenHeight-640));

            enemies[11].x = enemies[11].hitRects[0] = (592 + (this.screenWidth-640));
            enemies[11].y = enemies[11].hitRects[1] = (272 + (this.screenHeight-640));
            enemies[11].hitRects[2] = (544 + (this.screenWidth-640));
            enemies[11].hitRects[3] = (272 + (this.screenHeight-640));

            enemies[12].x = enemies[12].hitRects[0] = (464 + (this.screenWidth-640));
            enemies[12].y = enemies[12].hitRects[1] = (336 + (this.screenHeight-640));
            enemies[12].hitRects[2] = (544 + (this.screenWidth-640));
            enemies[12].hitRects[3] = (336+ (this.screenHeight-640));

            enemies[13].x = enemies[13].hitRects[0] = (576 + (this.screenWidth-640));
            enemies[13].y = enemies[13].hitRects[1] = (400 + (this.screenHeight-640));
            enemies[13].hitRects[2] = (576 + (this.screenWidth-640));
            enemies[13].hitRects[3] = (448 + (this.screenHeight-640));

            enemies[14].x = enemies[14].hitRects[0] = (496 + (this.screenWidth-640));
            enemies[14].y = enemies[14].hitRects[1] = (512 + (this.screenHeight-640));
            enemies[14].hitRects[2] = (560 + (this.screenWidth-640));
            enemies[14].hitRects[3] = (512 + (this.screenHeight-640));

            // Each entry only gets x and y set. No second point or extra fields are written,
            // unlike the enemies.
            bullets = new Follower[4];
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = new Follower(120);
            }

            // Shifted the same way as the enemies. The map point (16, 144) on a 240x320 display is
            // (-384, -176).
            bullets[0].x = (16 + (this.screenWidth-640));
            bullets[0].y = (144 + (this.screenHeight-640));

            bullets[1].x = (256 + (this.screenWidth-640));
            bullets[1].y = (64 + (this.screenHeight-640));

            bullets[2].x = (400 + (this.screenWidth-640));
            bullets[2].y = (240 + (this.screenHeight-640));

            bullets[3].x = (576 + (this.screenWidth-640));
            bullets[3].y = (480 + (this.screenHeight-640));

            // Each entry is created with 120, like the other level 0 objects, before its fields
            // are set.
            bosses = new Player2[3];
            for (int i = 0; i < bosses.length; i++) {
                bosses[i] = new Player2(120);
            }

            // armor is set to the same shifted x as the boss itself. speedBoost does the same for
            // y on the next line, so each boss starts with those fields matching its position.
            bosses[0].x = bosses[0].armor = (80 + (this.screenWidth-640));
            bosses[0].y = bosses[0].speedBoost = (96 + (this.screenHeight-640));

            bosses[1].x = bosses[1].armor = (240 + (this.screenWidth-640));
            bosses[1].y = bosses[1].speedBoost = (544 + (this.screenHeight-640));

            bosses[2].x = bosses[2].armor = (288 + (this.screenWidth-640));
            bosses[2].y = bosses[2].speedBoost = (592 + (this.screenHeight-640));
        }else if (level == 1) {
            // Same layout as level 0, with 8 enemies and the constructor value 120. Most pairs
            // here keep one axis fixed, such as (80, 64) to (32, 64).
            enemies = new Projectile[8];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Projectile(120);
            }
            enemies[0].x = enemies[0].hitRects[0] = (80+ (this.screenWidth-640));
            enemies[0].y = enemies[0].hitRects[1] = (64+ (this.screenHeight-640));
            enemies[0].hitRects[2] = (32+ (this.screenWidth-640));
            enemies[0].hitRects[3] = (64+ (this.screenHeight-640));

            enemies[1].x = enemies[1].hitRects[0] = (320+ (this.screenWidth-640));
            enemies[1].y = enemies[1].hitRects[1] = (32+ (this.screenHeight-640));
            enemies[1].hitRects[2] = (240+ (this.screenWidth-640));
            enemies[1].hitRects[3] = (64+ (this.screenHeight-640));

            enemies[2].x = enemies[2].hitRects[0] = (64+ (this.screenWidth-640));
            enemies[2].y = enemies[2].hitRects[1] = (208+ (this.screenHeight-640));
            enemies[2].hitRects[2] = (64+ (this.screenWidth-640));
            enemies[2].hitRects[3] = (160+ (this.screenHeight-640));

            enemies[3].x = enemies[3].hitRects[0] = (464+ (this.screenWidth-640));
            enemies[3].y = enemies[3].hitRects[1] = (608+ (this.screenHeight-640));
            enemies[3].hitRects[2] = (464+ (this.screenWidth-640));
            enemies[3].hitRects[3] = (560+ (this.screenHeight-640));

            enemies[4].x = enemies[4].hitRects[0] = (592+ (this.screenWidth-640));
            enemies[4].y = enemies[4].hitRects[1] = (304+ (this.screenHeight-640));
            enemies[4].hitRects[2] = (592+ (this.screenWidth-640));
            enemies[4].hitRects[3] = (368+ (this.screenHeight-640));

            enemies[5].x = enemies[5].hitRects[0] = (96+ (this.screenWidth-640));
            enemies[5].y = enemies[5].hitRects[1] = (448+ (this.screenHeight-640));
            enemies[5].hitRects[2] = (96+ (this.screenWidth-640));
            enemies[5].hitRects[3] = (400+ (this.screenHeight-640));

            enemies[6].x = enemies[6].hitRects[0] = (272+ (this.screenWidth-640));
            enemies[6].y = enemies[6].hitRects[1] = (496+ (this.screenHeight-640));
            enemies[6].hitRects[2] = (272+ (this.screenWidth-640));
            enemies[6].hitRects[3] = (464+ (this.screenHeight-640));

            enemies[7].x = enemies[7].hitRects[0] = (544+ (this.screenWidth-640));
            enemies[7].y = enemies[7].hitRects[1] = (528+ (this.screenHeight-640));
            enemies[7].hitRects[2] = (608+ (this.screenWidth-640));
            enemies[7].hitRects[3] = (528+ (this.screenHeight-640));

            // Level 1 gives every item a threshold of 1, compared with 7 in levels 2 and 3 and 11
            // in level 4. The value is set right after each object is built, so no entry is left
            // with the constructor's value.
            items = new Ghost[13];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Ghost(midlet, 120);
                items[i].threshold = 1;
            }
            // Items get only a position. The map point (112, 64) on a 176x208 display is (-352,
            // -368).
            items[0].x = (112+ (this.screenWidth-640));
            items[0].y = (64+ (this.screenHeight-640));

            items[1].x = (224+ (this.screenWidth-640));
            items[1].y = (80+ (this.screenHeight-640));

            items[2].x = (368+ (this.screenWidth-640));
            items[2].y = (160+ (this.screenHeight-640));

            items[3].x = (496+ (this.screenWidth-640));
            items[3].y = (160+ (this.screenHeight-640));

            items[4].x = (288+ (this.screenWidth-640));
            items[4].y = (592+ (this.screenHeight-640));

            items[5].x = (608+ (this.screenWidth-640));
            items[5].y = (96+ (this.screenHeight-640));

            items[6].x = (96+ (this.screenWidth-640));
            items[6].y = (256+ (this.screenHeight-640));

            items[7].x = (208+ (this.screenWidth-640));
            items[7].y = (256+ (this.screenHeight-640));

            items[8].x = (352+ (this.screenWidth-640));
            items[8].y = (336+ (this.screenHeight-640));

            items[9].x = (480+ (this.screenWidth-640));
            items[9].y = (272+ (this.screenHeight-640));

            items[10].x = (400+ (this.screenWidth-640));
            items[10].y = (496+ (this.screenHeight-640));

            items[11].x = (48+ (this.screenWidth-640));
            items[11].y = (368+ (this.screenHeight-640));

            items[12].x = (96+ (this.screenWidth-640));
            items[12].y = (512+ (this.screenHeight-640));
        }else if(level == 2){
            enemies = new Projectile[8];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Projectile(240);
            }

            // This start point and its second point share y = 16, and x goes from 272 down to 208.
            // Stored start values that are greater than the second ones are normal here.
            enemies[0].x = enemies[0].hitRects[0] = (272+ (this.screenWidth-640));
            enemies[0].y = enemies[0].hitRects[1] = (16+ (this.screenHeight-640));
            enemies[0].hitRects[2] = (208+ (this.screenWidth-640));
            enemies[0].hitRects[3] = (16+ (this.screenHeight-640));

            enemies[1].x = enemies[1].hitRects[0] = (192+ (this.screenWidth-640));
            enemies[1].y = enemies[1].hitRects[1] = (112+ (this.screenHeight-640));
            enemies[1].hitRects[2] = (144+ (this.screenWidth-640));
            enemies[1].hitRects[3] = (112+ (this.screenHeight-640));

            enemies[2].x = enemies[2].hitRects[0] = (224+ (this.screenWidth-640));
            enemies[2].y = enemies[2].hitRects[1] = (176+ (this.screenHeight-640));
            enemies[2].hitRects[2] = (272+ (this.screenWidth-640));
            enemies[2].hitRects[3] = (128+ (this.screenHeight-640));

            enemies[3].x = enemies[3].hitRects[0] = (272+ (this.screenWidth-640));
            enemies[3].y = enemies[3].hitRects[1] = (416+ (this.screenHeight-640));
            enemies[3].hitRects[2] = (224+ (this.screenWidth-640));
            enemies[3].hitRects[3] = (432+ (this.screenHeight-640));

            enemies[4].x = enemies[4].hitRects[0] = (320+ (this.screenWidth-640));
            enemies[4].y = enemies[4].hitRects[1] = (528+ (this.screenHeight-640));
            enemies[4].hitRects[2] = (384+ (this.screenWidth-640));
            enemies[4].hitRects[3] = (496+ (this.screenHeight-640));

            enemies[5].x = enemies[5].hitRects[0] = (80+ (this.screenWidth-640));
            enemies[5].y = enemies[5].hitRects[1] = (560+ (this.screenHeight-640));
            enemies[5].hitRects[2] = (160+ (this.screenWidth-640));
            enemies[5].hitRects[3] = (560+ (this.screenHeight-640));

            enemies[6].x = enemies[6].hitRects[0] = (432+ (this.screenWidth-640));
            enemies[6].y = enemies[6].hitRects[1] = (560+ (this.screenHeight-640));
            enemies[6].hitRects[2] = (496+ (this.screenWidth-640));
            enemies[6].hitRects[3] = (512+ (this.screenHeight-640));

            enemies[7].x = enemies[7].hitRects[0] = (144+ (this.screenWidth-640));
            enemies[7].y = enemies[7].hitRects[1] = (224+ (this.screenHeight-640));
            enemies[7].hitRects[2] = (144+ (this.screenWidth-640));
            enemies[7].hitRects[3] = (160+ (this.screenHeight-640));


            // Twelve items, all with threshold 7. The positions that follow are all multiples of
            // 16 on the map, like those of levels 0 to 3.
            items = new Ghost[12];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Ghost(midlet, 240);
                items[i].threshold = 7;
            }
            items[0].x = (80+ (this.screenWidth-640));
            items[0].y = (48+ (this.screenHeight-640));
            items[1].x = (16+ (this.screenWidth-640));
            items[1].y = (128+ (this.screenHeight-640));
            items[2].x = (576+ (this.screenWidth-640));
            items[2].y = (96+ (this.screenHeight-640));
            items[3].x = (80+ (this.screenWidth-640));
            items[3].y = (304+ (this.screenHeight-640));
            items[4].x = (272+ (this.screenWidth-640));
            items[4].y = (304+ (this.screenHeight-640));
            items[5].x = (320+ (this.screenWidth-640));
            items[5].y = (336+ (this.screenHeight-640));
            items[6].x = (432+ (this.screenWidth-640));
            items[6].y = (336+ (this.screenHeight-640));
            items[7].x = (96+ (this.screenWidth-640));
            items[7].y = (384+ (this.screenHeight-640));
            items[8].x = (480+ (this.screenWidth-640));
            items[8].y = (400+ (this.screenHeight-640));
            items[9].x = (448+ (this.screenWidth-640));
            items[9].y = (496+ (this.screenHeight-640));
            items[10].x = (560+ (this.screenWidth-640));
            items[10].y = (480+ (this.screenHeight-640));
            items[11].x = (464+ (this.screenWidth-640));
            items[11].y = (144+ (this.screenHeight-640));
        }else if(level == 3){
            enemies = new Projectile[13];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Projectile(240);
            }

            enemies[0].x = enemies[0].hitRects[0] = (208+ (this.screenWidth-640));
            enemies[0].y = enemies[0].hitRects[1] = (64+ (this.screenHeight-640));
            enemies[0].hitRects[2] = (304+ (this.screenWidth-640));
            enemies[0].hitRects[3] = (80+ (this.screenHeight-640));

            enemies[1].x = enemies[1].hitRects[0] = (528+ (this.screenWidth-640));
            enemies[1].y = enemies[1].hitRects[1] = (64+ (this.screenHeight-640));
            enemies[1].hitRects[2] = (432+ (this.screenWidth-640));
            enemies[1].hitRects[3] = (64+ (this.screenHeight-640));

            enemies[2].x = enemies[2].hitRects[0] = (528+ (this.screenWidth-640));
            enemies[2].y = enemies[2].hitRects[1] = (112+ (this.screenHeight-640));
            enemies[2].hitRects[2] = (480+ (this.screenWidth-640));
            enemies[2].hitRects[3] = (112+ (this.screenHeight-640));

            // Both axes change for this enemy: on the map it goes from (32, 192) to (64, 96).
            enemies[3].x = enemies[3].hitRects[0] = (32+ (this.screenWidth-640));
            enemies[3].y = enemies[3].hitRects[1] = (192+ (this.screenHeight-640));
            enemies[3].hitRects[2] = (64+ (this.screenWidth-640));
            enemies[3].hitRects[3] = (96+ (this.screenHeight-640));

            enemies[4].x = enemies[4].hitRects[0] = (176+ (this.screenWidth-640));
            enemies[4].y = enemies[4].hitRects[1] = (208+ (this.screenHeight-640));
            enemies[4].hitRects[2] = (176+ (this.screenWidth-640));
            enemies[4].hitRects[3] = (272+ (this.screenHeight-640));

            enemies[5].x = enemies[5].hitRects[0] = (48+ (this.screenWidth-640));
            enemies[5].y = enemies[5].hitRects[1] = (288+ (this.screenHeight-640));
            enemies[5].hitRects[2] = (64+ (this.screenWidth-640));
            enemies[5].hitRects[3] = (224+ (this.screenHeight-640));

            enemies[6].x = enemies[6].hitRects[0] = (544+ (this.screenWidth-640));
            enemies[6].y = enemies[6].hitRects[1] = (336+ (this.screenHeight-640));
            enemies[6].hitRects[2] = (480+ (this.screenWidth-640));
            enemies[6].hitRects[3] = (336+ (this.screenHeight-640));

            enemies[7].x = enemies[7].hitRects[0] = (560+ (this.screenWidth-640));
            enemies[7].y = enemies[7].hitRects[1] = (400+ (this.screenHeight-640));
            enemies[7].hitRects[2] = (592+ (this.screenWidth-640));
            enemies[7].hitRects[3] = (336+ (this.screenHeight-640));

            enemies[8].x = enemies[8].hitRects[0] = (416+ (this.screenWidth-640));
            enemies[8].y = enemies[8].hitRects[1] = (432+ (this.screenHeight-640));
            enemies[8].hitRects[2] = (464+ (this.screenWidth-640));
            enemies[8].hitRects[3] = (432+ (this.screenHeight-640));

            enemies[9].x = enemies[9].hitRects[0] = (272+ (this.screenWidth-640));
            enemies[9].y = enemies[9].hitRects[1] = (464+ (this.screenHeight-640));
            enemies[9].hitRects[2] = (272+ (this.screenWidth-640));
            enemies[9].hitRects[3] = (416+ (this.screenHeight-640));

            enemies[10].x = enemies[10].hitRects[0] = (16+ (this.screenWidth-640));
            enemies[10].y = enemies[10].hitRects[1] = (528+ (this.screenHeight-640));
            enemies[10].hitRects[2] = (16+ (this.screenWidth-640));
            enemies[10].hitRects[3] = (480+ (this.screenHeight-640));

            enemies[11].x = enemies[11].hitRects[0] = (80+ (this.screenWidth-640));
            enemies[11].y = enemies[11].hitRects[1] = (528+ (this.screenHeight-640));
            enemies[11].hitRects[2] = (160+ (this.screenWidth-640));
            enemies[11].hitRects[3] = (528+ (this.screenHeight-640));

            enemies[12].x = enemies[12].hitRects[0] = (512+ (this.screenWidth-640));
            enemies[12].y = enemies[12].hitRects[1] = (528+ (this.screenHeight-640));
            enemies[12].hitRects[2] = (528+ (this.screenWidth-640));
            enemies[12].hitRects[3] = (592+ (this.screenHeight-640));

            // Ten items, each given threshold 7 after it is built, so they match level 2's
            // setting.
            items = new Ghost[10];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Ghost(midlet, 240);
                items[i].threshold = 7;
            }
            items[0].x = (336+ (this.screenWidth-640));
            items[0].y = (80+ (this.screenHeight-640));
            items[1].x = (144+ (this.screenWidth-640));
            items[1].y = (96+ (this.screenHeight-640));
            items[2].x = (608+ (this.screenWidth-640));
            items[2].y = (96+ (this.screenHeight-640));
            items[3].x = (560+ (this.screenWidth-640));
            items[3].y = (208+ (this.screenHeight-640));
            items[4].x = (368+ (this.screenWidth-640));
            items[4].y = (240+ (this.screenHeight-640));
            items[5].x = (240+ (this.screenWidth-640));
            items[5].y = (304+ (this.screenHeight-640));
            items[6].x = (496+ (this.screenWidth-640));
            items[6].y = (336+ (this.screenHeight-640));
            items[7].x = (128+ (this.screenWidth-640));
            items[7].y = (448+ (this.screenHeight-640));
            items[8].x = (208+ (this.screenWidth-640));
            items[8].y = (448+ (this.screenHeight-640));
            items[9].x = (16+ (this.screenWidth-640));
            items[9].y = (464+ (this.screenHeight-640));
        }else if(level == 4){
            enemies = new Projectile[5];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Projectile(240);
            }
            
            // Level 4 keeps the same enemy layout as earlier levels: start point equal to
            // hitRects[0..1], second point in hitRects[2..3].
            enemies[0].x = enemies[0].hitRects[0] = (256+ (this.screenWidth-640));
            enemies[0].y = enemies[0].hitRects[1] = (48+ (this.screenHeight-640));
            enemies[0].hitRects[2] = (352+ (this.screenWidth-640));
            enemies[0].hitRects[3] = (48+ (this.screenHeight-640));

            enemies[1].x = enemies[1].hitRects[0] = (496+ (this.screenWidth-640));
            enemies[1].y = enemies[1].hitRects[1] = (48+ (this.screenHeight-640));
            enemies[1].hitRects[2] = (492+ (this.screenWidth-640));
            enemies[1].hitRects[3] = (48+ (this.screenHeight-640));

            // Unlike levels 0 to 3, several level 4 coordinates are not multiples of 16, such as
            // 46, 392 and 443. Dividing them by 16 to index the tile map would not land on a cell
            // boundary.
            enemies[2].x = enemies[2].hitRects[0] = (46+ (this.screenWidth-640));
            enemies[2].y = enemies[2].hitRects[1] = (392+ (this.screenHeight-640));
            enemies[2].hitRects[2] = (116+ (this.screenWidth-640));
            enemies[2].hitRects[3] = (443+ (this.screenHeight-640));

            enemies[3].x = enemies[3].hitRects[0] = (247+ (this.screenWidth-640));
            enemies[3].y = enemies[3].hitRects[1] = (438+ (this.screenHeight-640));
            enemies[3].hitRects[2] = (278+ (this.screenWidth-640));
            enemies[3].hitRects[3] = (378+ (this.screenHeight-640));

            enemies[4].x = enemies[4].hitRects[0] = (502+ (this.screenWidth-640));
            enemies[4].y = enemies[4].hitRects[1] = (455+ (this.screenHeight-640));
            enemies[4].hitRects[2] = (407+ (this.screenWidth-640));
            enemies[4].hitRects[3] = (428+ (this.screenHeight-640));
            
            // Three bullets with the constructor value 240. Only x and y are set, as in level 0.
            bullets = new Follower[3];
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = new Follower(240);
            }

            bullets[0].x = (135+ (this.screenWidth-640));
            bullets[0].y = (99+ (this.screenHeight-640));

            bullets[1].x = (367+ (this.screenWidth-640));
            bullets[1].y = (119+ (this.screenHeight-640));

            bullets[2].x = (496+ (this.screenWidth-640));
            bullets[2].y = (112+ (this.screenHeight-640));
            

            // Five items, each with threshold 11, the highest value used in any level.
            items = new Ghost[5];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Ghost(midlet, 240);
                items[i].threshold = 11;
            }
            items[0].x = (384+ (this.screenWidth-640));
            items[0].y = (32+ (this.screenHeight-640));

            items[1].x = (192+ (this.screenWidth-640));
            items[1].y = (192+ (this.screenHeight-640));

            items[2].x = (304+ (this.screenWidth-640));
            items[2].y = (272+ (this.screenHeight-640));

            items[3].x = (368+ (this.screenWidth-640));
            items[3].y = (192+ (this.screenHeight-640));

            items[4].x = (528+ (this.screenWidth-640));
            items[4].y = (272+ (this.screenHeight-640));
            

            // Eight bosses, the largest boss set, each built with 240 before it is placed.
            bosses = new Player2[8];
            for (int i = 0; i < bosses.length; i++) {
                bosses[i] = new Player2(240);
            }

            // As in level 0, armor and speedBoost copy the shifted start point. On a 176x208
            // display boss 0 sits at (26 - 464, 333 - 432) = (-438, -99).
            bosses[0].x = bosses[0].armor = (26 + (this.screenWidth-640));
            bosses[0].y = bosses[0].speedBoost = (333 + (this.screenHeight-640));

            bosses[1].x = bosses[1].armor = (25 + (this.screenWidth-640));
            bosses[1].y = bosses[1].speedBoost = (434 + (this.screenHeight-640));

            bosses[2].x = bosses[2].armor = (134 + (this.screenWidth-640));
            bosses[2].y = bosses[2].speedBoost = (375 + (this.screenHeight-640));

            bosses[3].x = bosses[3].armor = (198 + (this.screenWidth-640));
            bosses[3].y = bosses[3].speedBoost = (407 + (this.screenHeight-640));

            bosses[4].x = bosses[4].armor = (291 + (this.screenWidth-640));
            bosses[4].y = bosses[4].speedBoost = (422 + (this.screenHeight-640));

            bosses[5].x = bosses[5].armor = (365 + (this.screenWidth-640));
            bosses[5].y = bosses[5].speedBoost = (397 + (this.screenHeight-640));

            bosses[6].x = bosses[6].armor = (474 + (this.screenWidth-640));
            bosses[6].y = bosses[6].speedBoost = (423 + (this.screenHeight-640));

            bosses[7].x = bosses[7].armor = (571 + (this.screenWidth-640));
            bosses[7].y = bosses[7].speedBoost = (429 + (this.screenHeight-640));
            
        }
    }
}
