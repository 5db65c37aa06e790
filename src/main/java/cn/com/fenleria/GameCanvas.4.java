/*
 * Runs the game's screens on a Nokia full-screen canvas, where an integer state field picks the
 * active screen. keyPressed and keyReleased turn key codes into state changes, menu cursor moves
 * and flags on the shared Player. Resources come through the midlet: loadImages and loadStage open
 * a map resource, copy its region images into fields, then call resetMap. loadGame restores the
 * level and player counters from a record store and falls back to state 16 on any failure. A FIRE
 * press that closes a menu sets paused, so the gameplay handler ignores the matching release
 * instead of starting an action.
 */
package cn.com.fenleria;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas {

    /**
     * Screen code that drives both key handlers; the values used here are 1, 5, 6, 7, 10, 16, 17,
     * 19, 21 and 22, and keyReleased acts only in state 7.
     */
    public int state;
    public Player player;

    /**
     * Together with screenWidth, layoutHotspots uses it to shift 640-pixel map coordinates into
     * screen coordinates, so that map coordinate 640 lands on the screen's right or bottom edge.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * One row per hotspot: [0] is screen x, [1] is screen y, and [2] is cleared by layoutHotspots;
     * that method needs at least five rows of at least three entries.
     */
    private int[][] blocks;

    /**
     * Stage index. layoutHotspots handles 0 to 4, loadStage builds the resource name from it, and
     * state 17 reloads a stage in place only while it is at most 2.
     */
    public int level;

    private Image brickImage;

    private Image hudImage;
    private Image arrowImage;

    /**
     * Regions 1 to 4 of the current stage resource, refilled on every loadStage.
     */
    private Image[] images;

    private Image itemImage;
    private Image item2Image;

    private Image cloudImage;
    private Image coinImage;

    private Image heroImage;
    private Image characterImage;
    private Image iconImage;
    private Image bubbleImage;

    /**
     * Allocated fresh with two images each time key '3' switches to state 10.
     */
    private Image[] effectImages;

    private Image explosionImage;
    private Image cursorImage;
    private Image backgroundImage;
    private Image backImage;
    private Image backBuffer;
    private Image bufferImage;

    /**
     * Set when a FIRE press closes a menu or the stepQ 11 prompt; the next FIRE release in state 7
     * only clears it, so one press cannot both confirm and act.
     */
    private boolean paused;
    /**
     * Reset to 0 when state 16 is left.
     */
    private int baseY;
    /**
     * Menu cursor shared by all screens: 0 or 1 on the sound screen (state 6), 0 to 3 with
     * wraparound in state 19, and a left/right choice of 0 or 1 in states 17 and 22; each
     * transition sets it for the screen it enters.
     */
    private int counter;


    private int selection;
    private int offsetX;
    private int originX;
    private int frameCount;
    /**
     * Source of sounds, the sound setting, the tile map, frameCounter and all resource loading
     * used below.
     */
    ElementMidlet midlet;

    // Places the five hotspots of the current level and marks their tiles on the map
    private void layoutHotspots() {
        // Each position is a 640 by 640 map coordinate shifted by the screen size, with an extra
        // 16 on y; on a 240 by 320 screen, level 0 hotspot 0 at map (16, 16) becomes (16+240-640,
        // 16+320-640+16) = (-384, -288).
        if (this.level == 0) {
            this.blocks[0][0] = 16 + (this.screenWidth - 640);
            this.blocks[0][1] = 16 + (this.screenHeight - 640) + 16;
            this.blocks[1][0] = 96 + (this.screenWidth - 640);
            this.blocks[1][1] = 416 + (this.screenHeight - 640) + 16;
            this.blocks[2][0] = 224 + (this.screenWidth - 640);
            this.blocks[2][1] = 0 + (this.screenHeight - 640) + 16;
            this.blocks[3][0] = 576 + (this.screenWidth - 640);
            this.blocks[3][1] = 16 + (this.screenHeight - 640) + 16;
            this.blocks[4][0] = 608 + (this.screenWidth - 640);
            this.blocks[4][1] = 592 + (this.screenHeight - 640) + 16;
        } else if (this.level == 1) {
            this.blocks[0][0] = 144 + (this.screenWidth - 640);
            this.blocks[0][1] = 0 + (this.screenHeight - 640) + 16;
            this.blocks[1][0] = 608 + (this.screenWidth - 640);
            this.blocks[1][1] = 0 + (this.screenHeight - 640) + 16;
            this.blocks[2][0] = 0 + (this.screenWidth - 640);
            this.blocks[2][1] = 240 + (this.screenHeight - 640) + 16;
            this.blocks[3][0] = 528 + (this.screenWidth - 640);
            this.blocks[3][1] = 272 + (this.screenHeight - 640) + 16;
            this.blocks[4][0] = 512 + (this.screenWidth - 640);
            this.blocks[4][1] = 608 + (this.screenHeight - 640) + 16;
        } else if (this.level == 2) {
            this.blocks[0][0] = 208 + (this.screenWidth - 640);
            this.blocks[0][1] = 64 + (this.screenHeight - 640) + 16;
            this.blocks[1][0] = 608 + (this.screenWidth - 640);
            this.blocks[1][1] = 64 + (this.screenHeight - 640) + 16;
            this.blocks[2][0] = 0 + (this.screenWidth - 640);
            this.blocks[2][1] = 160 + (this.screenHeight - 640) + 16;
            this.blocks[3][0] = 96 + (this.screenWidth - 640);
            this.blocks[3][1] = 192 + (this.screenHeight - 640) + 16;
            this.blocks[4][0] = 512 + (this.screenWidth - 640);
            this.blocks[4][1] = 560 + (this.screenHeight - 640) + 16;
        } else if (this.level == 3) {
            this.blocks[0][0] = 608 + (this.screenWidth - 640);
            this.blocks[0][1] = 0 + (this.screenHeight - 640) + 16;
            this.blocks[1][0] = 128 + (this.screenWidth - 640);
            this.blocks[1][1] = 48 + (this.screenHeight - 640) + 16;
            this.blocks[2][0] = 576 + (this.screenWidth - 640);
            this.blocks[2][1] = 224 + (this.screenHeight - 640) + 16;
            this.blocks[3][0] = 608 + (this.screenWidth - 640);
            this.blocks[3][1] = 400 + (this.screenHeight - 640) + 16;
            this.blocks[4][0] = 16 + (this.screenWidth - 640);
            this.blocks[4][1] = 400 + (this.screenHeight - 640) + 16;
        } else if (this.level == 4) {

            this.blocks[0][0] = 16 + (this.screenWidth - 640);
            this.blocks[0][1] = 64 + (this.screenHeight - 640) + 16;
            this.blocks[1][0] = 416 + (this.screenWidth - 640);
            this.blocks[1][1] = 64 + (this.screenHeight - 640) + 16;
            this.blocks[2][0] = 608 + (this.screenWidth - 640);
            this.blocks[2][1] = 224 + (this.screenHeight - 640) + 16;
            this.blocks[3][0] = 592 + (this.screenWidth - 640);
            this.blocks[3][1] = 576 + (this.screenHeight - 640) + 16;
            this.blocks[4][0] = 176 + (this.screenWidth - 640);
            this.blocks[4][1] = 272 + (this.screenHeight - 640) + 16;
        }

        // Undoes the screen shift and divides by 16 to find each hotspot's tile; the extra 16 on y
        // carries into the row, so level 0 hotspot 0 adds 50 to tileMap[2][1]. For a level outside
        // 0 to 4 the rows keep their previous positions and the loop still runs.
        for (int i = 0; i < this.blocks.length; ++i) {
            this.blocks[i][2] = 0;
            this.midlet.tileMap[(this.blocks[i][1] + (640 - this.screenHeight)) / 16][(this.blocks[i][0] + 640 - this.screenWidth) / 16] += 50;
        }

    }

    /**
     * Inclusive box test on both axes: (10, 10) against (13, 8) with limits 3 and 2 gives 3 <= 3
     * and 2 <= 2, so true.
     */
    private boolean isWithin(int x1, int y1, int x2, int y2, int dx, int dy) {
        return Math.abs(x1 - x2) <= dx && Math.abs(y1 - y2) <= dy;
    }

    /**
     * Branches on state first, then on the game action or the raw key code; raw codes -6 and -7
     * are compared directly next to FIRE, and keys a state does not list are ignored.
     */
    protected void keyPressed(int keyCode) {

        int action = this.getGameAction(keyCode);
        if (this.state == 6) {

            // UP and DOWN switch sound at once and keep counter on the highlighted row; confirming
            // goes back to state 19 with counter 1, the menu row that leads here.
            if (action == Canvas.UP){
                counter = 0;
                midlet.soundOn = true;
            }
            else if (action == Canvas.DOWN){
                counter = 1;
                midlet.soundOn = false;
            }
            else if (action == Canvas.FIRE || keyCode == -6 || keyCode == -7) {
                this.counter = 1;
                this.state = 19;
            }

        }
        else if (this.state == 19) {

            // Cursor wraps over four entries: UP from 0 goes to 3, and DOWN from 3 goes to 0.
            if (action == Canvas.UP)
            {
                if(counter == 0)
                    this.counter = 3;
                else
                    this.counter--;
             }
            else if (action == Canvas.DOWN)
            {
                if(counter == 3)
                    this.counter = 0;
                else
                    this.counter++;
            }
            else if (action == Canvas.FIRE || keyCode == -6) {
            // Only FIRE sets paused, because keyReleased suppresses only a FIRE release.
            if (action == Canvas.FIRE)
                this.paused = true;

            switch (this.counter) {
                case 0:
                    this.state = 7;
                    break;
                case 1:
                    this.state = 6;
                    // Sets the sound screen's cursor from the current sound setting.
                    if (midlet.soundOn)
                        this.counter = 0;
                    else
                         this.counter = 1;
                    break;
                case 2:
                    this.counter = 0;
                    this.state = 5;
                    break;
                case 3:
                    this.counter = 0;
                    // Resources are released before the switch to state 1.
                    this.releaseResources();
                    this.state = 1;
                    break;
            }
        } else if (keyCode == -7) {
                this.state = 7;
                this.counter = 0;
            }

        } else if (this.state == 7) {
            // -6 during play resets the player and opens the menu in state 19; the return skips
            // the movement handling below.
            if (keyCode == -6) {
                this.resetPlayerState();
                this.counter = 0;
                this.state = 19;
                return;
            }

            // While stepQ is 8, each direction or FIRE press sets a Player flag, and keyReleased
            // clears it again.
            if (this.player.stepQ == 8) {
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                        this.player.flagB = true;
                        break;
                    case Canvas.LEFT:
                        this.player.flagU = true;
                        break;
                    case Canvas.RIGHT:
                        this.player.flagLong = true;
                        break;
                    case Canvas.DOWN:
                        this.player.flagX = true;
                        break;
                    case Canvas.FIRE:
                        this.player.flagL = true;
                        break;
                }

                // Key '1' works only when stepE is 0 and flagIf is set. It sets stepE to 6 and
                // steps stepB through 0, 1, 2 and back to 0; keyReleased later copies stepB into
                // stepCase to index moveTimers.
                if (keyCode == 49) { // '1'
                    if (this.player.stepE == 0 && this.player.flagIf) {
                        if(midlet.soundOn)
                            this.midlet.changeSound.play(1);
                        this.player.stepE = 6;
                        if (this.player.stepB == 2)
                            this.player.stepB = 0;
                        else
                            this.player.stepB++;
                    }
                } else if (keyCode == 51 && this.player.stepE == 0 && this.player.flagIf && this.player.stepA > 0 && !this.player.flagGoto) { // '3'

                    if(midlet.soundOn)
                        midlet.attackSound.play(2);

                    this.player.stepA--;
                    if (this.player.stepV <= 2) {
                        this.player.stepV = 15;
                    } else {
                        this.player.stepV = 1;
                    }
                    this.player.stepE2 = 2;
                    this.player.stepE = 60;
                    this.resetPlayerState();
                    this.effectImages = new Image[2];
                    this.effectImages[0] = midlet.loadImage("unique00.png");
                    this.effectImages[1] = midlet.loadImage("unique01.png");
                    this.state = 10;
                }
            } else if (this.player.stepQ == 11) {
                switch (this.getGameAction(keyCode)) {
                    case Canvas.FIRE:
                        this.paused = true;
                        if (this.level == 0 && this.player.stepS == 1) {
                            this.player.flagIf = true;
                            this.player.flagD = true;
                        }
                        this.player.stepS = 0;
                        this.selection = 0;
                        this.player.stepQ = 8;
                        break;
                }
            }
        } else if (this.state == 16) {
            // State 16, which loadGame also selects on failure, is left into play with FIRE or -6.
            if ((action == Canvas.FIRE) || (keyCode == -6)) {
                if (action == Canvas.FIRE) {
                    this.paused = true;
                }
                this.baseY = 0;
                this.state = 7;
            }
        } else if (this.state == 17) {
            // Keys are ignored until midlet.frameCounter exceeds 20.
            if (midlet.frameCounter > 20) {
                switch (this.getGameAction(keyCode)) {
                    case Canvas.LEFT:
                        this.counter = 0;
                        break;
                    case Canvas.RIGHT:
                        this.counter = 1;
                        break;
                    case Canvas.FIRE:
                        this.paused = true;
                        // Choice 0 saves first. Levels up to 2 then reload from the stage resource
                        // for the current level and resume play, and higher levels hand over to
                        // midlet.loadSavedGame.
                        if (this.counter == 0) {
                            this.saveProgress();
                        }
                        this.counter = 0;
                        System.gc();
                        if (this.level <= 2) {
                            this.loadStage();
                            this.state = 7;
                        } else {
                            midlet.loadSavedGame();
                        }
                        break;
                    default:
                        // -6 repeats the FIRE branch, except that paused is not set.
                        if (keyCode == -6) {
                            if (this.counter == 0) {
                                this.saveProgress();
                            }
                            this.counter = 0;
                            System.gc();
                            if (this.level <= 2) {
                                this.loadStage();
                                this.state = 7;
                            } else {
                                midlet.loadSavedGame();
                            }
                        }
                        break;
                }
            }
        } else if (this.state == 22) {
            // On confirm, counter 0 leads to state 21 and counter 1 to state 1.
            switch (this.getGameAction(keyCode)) {
                case Canvas.LEFT:
                    this.counter = 0;
                    break;
                case Canvas.RIGHT:
                    this.counter = 1;
                    break;
                case Canvas.FIRE:
                    if (this.counter == 0)
                        this.state = 21;
                    else
                        this.state = 1;
                    this.counter = 0;
                    System.gc();
                    break;
                default:
                    if (keyCode == -6) {
                        if (this.counter == 0)
                            this.state = 21;
                        else
                            this.state = 1;
                        this.counter = 0;
                        System.gc();
                    }
                    break;
            }
        }
    }

    /**
     * Acts only in state 7 with stepQ 8; releasing a direction clears the flag that keyPressed
     * set.
     */
    protected void keyReleased(int keyCode) {
        if (this.state == 7) {
            if (this.player.stepQ == 8) {
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                        this.player.flagB = false;
                        break;
                    case Canvas.LEFT:
                        this.player.flagU = false;
                        break;
                    case Canvas.RIGHT:
                        this.player.flagLong = false;
                        break;
                    case Canvas.DOWN:
                        this.player.flagX = false;
                        break;
                    case Canvas.FIRE:
                        // Swallows the release of a FIRE press that closed a menu and leaves flagL
                        // as it was.
                        if (this.paused) {
                            this.paused = false;
                            return;
                        }
                        this.player.flagL = false;
                        // A FIRE release starts an action only when flagGoto is false and stepE is
                        // 0; stepH takes its direction from stepF and stepCase takes the choice
                        // from stepB.
                        if (!this.player.flagGoto && this.player.stepE == 0) {
                            this.player.flagGoto = true;
                            this.player.stepH = this.player.stepF;
                            this.player.stepCase = this.player.stepB;
                            // Each direction sets a start point (stepByte, stepTry) relative to
                            // the player and a change of 6 on one axis (stepP, stepO). 0 gives
                            // (posX, posY) with (0, -6), 1 gives (posX, posY+4) with (0, 6), and 2
                            // and 3 start 16 pixels left or right at posY+4 with -6 or 6 on x. Any
                            // other stepH keeps the previous values.
                            if (this.player.stepH == 0) {
                                this.player.stepByte = this.player.posX;
                                this.player.stepTry = this.player.posY;
                                this.player.stepP = 0;
                                this.player.stepO = -6;
                            } else if (this.player.stepH == 1) {
                                this.player.stepByte = this.player.posX;
                                this.player.stepTry = this.player.posY + 4;
                                this.player.stepP = 0;
                                this.player.stepO = 6;
                            } else if (this.player.stepH == 2) {
                                this.player.stepByte = this.player.posX - 16;
                                this.player.stepTry = this.player.posY + 4;
                                this.player.stepP = -6;
                                this.player.stepO = 0;
                            } else if (this.player.stepH == 3) {
                                this.player.stepByte = this.player.posX + 16;
                                this.player.stepTry = this.player.posY + 4;
                                this.player.stepP = 6;
                                this.player.stepO = 0;
                            }
                            // When stepD is above 8, stepE2 becomes 1 if moveTimers[stepCase] can
                            // pay one unit; either way stepD drops back to 8. For example, stepD
                            // 12 with moveTimers[1] = 2 and stepCase 1 gives stepE2 1 and leaves
                            // moveTimers[1] at 1.
                            if (this.player.stepD <= 8) {
                                this.player.stepE2 = 0;
                                this.player.stepD = 8;
                                return;
                            } else if (this.player.stepD > 8) {
                                if (this.player.moveTimers[this.player.stepCase] >= 1) {
                                    this.player.stepE2 = 1;
                                    this.player.moveTimers[this.player.stepCase]--;
                                } else {
                                    this.player.stepE2 = 0;
                                }
                                this.player.stepD = 8;
                                return;
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Fetches region images 0 to 15 of the common resource between loadMapResource and resetMap,
     * the same bracketing loadStage uses; menu.png is loaded separately by file name.
     */
    private void loadImages() {
        midlet.loadMapResource("common");
        this.backgroundImage = midlet.getRegionImage(0);
        this.backImage = midlet.getRegionImage(1);
        this.explosionImage = midlet.getRegionImage(2);
        this.iconImage = midlet.getRegionImage(3);
        this.bubbleImage = midlet.getRegionImage(4);
        this.cursorImage = midlet.getRegionImage(5);
        this.heroImage = midlet.getRegionImage(6);
        this.cloudImage = midlet.getRegionImage(7);
        this.backBuffer = midlet.getRegionImage(8);
        this.hudImage = midlet.getRegionImage(9);
        this.item2Image = midlet.getRegionImage(10);
        this.bufferImage = midlet.getRegionImage(11);
        this.coinImage = midlet.getRegionImage(12);
        this.arrowImage = midlet.getRegionImage(13);
        this.characterImage = midlet.getRegionImage(14);
        this.itemImage = midlet.getRegionImage(15);
        midlet.resetMap();


        this.brickImage = midlet.loadImage("menu.png");
    }

    public void loadGame(){
                try {
            // The false argument makes a missing store throw instead of creating it, which sends
            // control to the catch.
            RecordStore rs = RecordStore.openRecordStore("sot001", false);

            // Record 1 is a fixed sequence of ints: level, baseSpeed, speed, stepR, stepA, then
            // one int per moveTimers entry and one per thresholds entry. The current array lengths
            // set the layout, so resizing either array makes earlier records read wrongly.
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dais = new DataInputStream(bais);

            this.level = dais.readInt();
            this.player.baseSpeed = dais.readInt();
            this.player.speed = dais.readInt();
            this.player.stepR = dais.readInt();
            this.player.stepA = dais.readInt();

            for (int i = 0; i < this.player.moveTimers.length; i++)
                this.player.moveTimers[i] = dais.readInt();

            for (int i = 0; i < this.player.thresholds.length; i++)
                this.player.thresholds[i] = dais.readInt();

            bais.close();
            dais.close();
            rs.closeRecordStore();

            bais = null;
            dais = null;
            rs = null;

            this.state = 7;
            return;

        } catch (Exception e) {
            e.printStackTrace();

            this.state = 16;
        }
    }

    /**
     * Loads the resource named "stage" plus level, for example "stage2" for level 2. It builds
     * tiles with loadTiles(0), copies regions 1 to 4 into images, then calls resetMap and
     * initLevel; state 17 calls it before switching to play.
     */
    public void loadStage() {
        midlet.loadMapResource("stage" + this.level);
        midlet.loadTiles(0);
        this.images = new Image[4];
        for (int i = 0; i < this.images.length; i++) {
            this.images[i] = midlet.getRegionImage(i + 1);
        }
        midlet.resetMap();
        this.initLevel();
    }

}
