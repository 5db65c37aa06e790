/*
 * Draws the game's screen states on a Nokia full-screen canvas: the status bar, game-over and
 * pause screens, the sound and save menus, the scrolling story, the village dialogs, the dropped
 * items, the magic attack and the ending. Every method reads shared fields such as screen size,
 * camera offsets, loaded images, menuIndex, scrollOffset and textProgress, and several of them
 * advance that state while drawing, so each is meant to run once per frame. Sprite sheets are
 * shown one frame at a time by clipping to the frame's rectangle and shifting the whole sheet so
 * the wanted columns land inside the clip. Some methods hand control on by writing state: game
 * over and the ending set it to 1, and the magic attack sets it to 7 when it finishes.
 */
package cn.com.fenleria;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas {
    /**
     * Screen size drives all layout that is anchored to the right or bottom edge, and also the
     * visibility tests and map indexing in drawMagic.
     */
    private int screenHeight;
    private int screenWidth;
    private Boss boss;
    private Image layerImage;
    private Image spriteImage;
    /**
     * When magic resolves, enemies is walked without a null check, so it must be non-null by then;
     * creatures, obstacles and guardians may be null.
     */
    private Enemy[] enemies;
    private Creature[] creatures;
    private Obstacle[] obstacles;
    private Guardian[] guardians;
    private Image failImage;
    /**
     * Written by the draw methods themselves: 1 after game over or the ending, 7 after a magic
     * attack completes.
     */
    public int state;
    private Image frameImage;
    private Image iconImage;
    ElementMidlet midlet;
    private Image rareItemImage;
    public Player player;
    private Image heroImage;
    /**
     * Highlighted row: 0 to 3 in the pause menu, 0 or 1 in the sound menu and the save prompt.
     */
    private int menuIndex;
    public Font font;
    /**
     * Each row holds world x, world y and a kind; kinds below 3 use itemImage, all others use
     * rareItemImage.
     */
    private int[][] items;
    private Image itemImage;
    /**
     * Slot 0 is the projectile and slot 1 the flash tile; drawMagic nulls the array at the end, so
     * it must be loaded again before the next cast.
     */
    private Image[] magicImages;
    private int magicX;
    private int magicY;
    /**
     * Shared between the story scroll and drawMagic, which resets it to 0 when a spell ends.
     */
    private int scrollOffset;
    /**
     * Rows hold world x, world y and further values; index 3 is compared with 150 when magic type
     * 0 resolves.
     */
    private int[][] blocks;
    /**
     * Index of the last revealed character of the ending text.
     */
    private int textProgress;
    /**
     * Added to world coordinates to get screen coordinates.
     */
    private int cameraX;
    private int cameraY;

    // Status bar in the bottom right corner: two icons with their counters,
    // each counter drawn three times with a one-pixel shift for a bold look.
    public void drawStatusBar(Graphics graphics) {
        // The sheet is bottom-left anchored 64 px left of the clip, so sheet columns 64 to 79
        // appear; with a width of 128 the clip starts at x 48 and the sheet at x -16.
        graphics.setClip(screenWidth - 80, screenHeight - 16, 16, 16);
        graphics.drawImage(iconImage, screenWidth - 80 - 64, screenHeight, 4 | 0x20);
        graphics.setClip(screenWidth - 40, screenHeight - 16, 16, 16);
        // Same trick with an 80 px shift, showing sheet columns 80 to 95 in the second slot.
        graphics.drawImage(iconImage, screenWidth - 40 - 80, screenHeight, 4 | 0x20);
        // Reset to the full screen before drawing text, otherwise the counters would be cut by the
        // last icon clip.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 0);
        graphics.setFont(font);
        // Each counter is centred 12 px above the bottom and drawn at x, x+1 and x-1.
        graphics.drawString(new StringBuffer().append("").append(player.potionCount).toString(), screenWidth - 52, screenHeight - 12, 1 | 0x10);
        graphics.drawString(new StringBuffer().append("").append(player.potionCount).toString(), screenWidth - 51, screenHeight - 12, 1 | 0x10);
        graphics.drawString(new StringBuffer().append("").append(player.potionCount).toString(), screenWidth - 53, screenHeight - 12, 1 | 0x10);
        graphics.drawString(new StringBuffer().append("").append(player.money).toString(), screenWidth - 12, screenHeight - 12, 1 | 0x10);
        graphics.drawString(new StringBuffer().append("").append(player.money).toString(), screenWidth - 11, screenHeight - 12, 1 | 0x10);
        graphics.drawString(new StringBuffer().append("").append(player.money).toString(), screenWidth - 13, screenHeight - 12, 1 | 0x10);
    }

    private void drawGameOver(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Loaded lazily on the first game-over frame and kept for later frames.
        if (failImage == null) {
            failImage = ElementMidlet.loadImage("fail.png");
        }
        graphics.drawImage(failImage, screenWidth / 2, 26, 1 | 0x10);
        // The hero sheet is placed 256 px left of the 16 by 20 clip, so sheet columns 256 to 271
        // show.
        graphics.setClip(screenWidth / 2 - 8, 70, 16, 20);
        graphics.drawImage(heroImage, screenWidth / 2 - 256 - 8, 70, 4 | 0x10);
        // Reads the midlet's tick counter; this screen stays up until it reaches 50.
        if (midlet.ticks >= 50) {
            state = 1;
        }
    }

    private void drawPauseMenu(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // A 60 by 68 black box starting at y 60; the white frame uses height 67 because drawRect
        // covers height plus one pixel, which keeps its bottom edge on row 127 inside the fill.
        graphics.fillRect(0, 60, 60, 68);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(0, 60, 60, 67);
        // Four rows on a 16 px pitch, starting at y 64.
        graphics.drawString("\u8fd4\u56de\u6e38\u620f", 6, 64, 0x10 | 4);
        graphics.drawString("\u6e38\u620f\u8bbe\u7f6e", 6, 80, 0x10 | 4);
        graphics.drawString("\u6e38\u620f\u8bf4\u660e", 6, 96, 0x10 | 4);
        graphics.drawString("\u9000\u51fa\u6e38\u620f", 6, 112, 0x10 | 4);
        // The highlight follows menuIndex on the same 16 px pitch, for example index 2 gives y 94
        // around the row drawn at 96; indices 0 to 3 stay within the box.
        graphics.drawRect(4, 62 + menuIndex * 16, 51, 15);
    }

    private void drawSoundSettings(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 60, 60, 68);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(0, 60, 60, 67);
        graphics.drawString("\u58f0\u97f3\u8bbe\u7f6e", 6, 64, 0x10 | 4);
        // Divider between the two options, which sit above it at y 80 and below it at y 112.
        graphics.drawLine(8, 102, 52, 102);
        if (menuIndex == 0) {
            // 16711680 is 0xFF0000, so the selected option is red and the other white.
            graphics.setColor(16711680);
        } else {
            graphics.setColor(255, 255, 255);
        }
        graphics.drawString("\u5f00", 26, 80, 0x10 | 4);
        if (menuIndex == 1) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(255, 255, 255);
        }
        graphics.drawString("\u5173", 26, 112, 0x10 | 4);
    }

    private void drawBattleRecord(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Hero frame shifted by 240 px, showing sheet columns 240 to 255.
        graphics.setClip(28, 44, 16, 20);
        graphics.drawImage(heroImage, -212, 44, 4 | 0x10);
        graphics.setClip(64, 24, 16, 16);
        // The three icons come from sheet offsets 32, 80 and 96 (clip x 64 minus image x), one per
        // stat row.
        graphics.drawImage(iconImage, 32, 24, 4 | 0x10);
        graphics.setClip(64, 48, 16, 16);
        graphics.drawImage(iconImage, -16, 48, 4 | 0x10);
        graphics.setClip(64, 72, 16, 16);
        graphics.drawImage(iconImage, -32, 72, 4 | 0x10);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(52, 146, 236);
        graphics.setFont(font);
        graphics.drawString("\u6218  \u679c  \u8bb0  \u5f55", screenWidth / 2, 5, 1 | 0x10);
        // Level, money and kills are left-aligned at x 88 beside their icons.
        graphics.drawString(new StringBuffer().append("").append(player.level).toString(), 88, 27, 0x10 | 4);
        graphics.drawString(new StringBuffer().append("").append(player.money).toString(), 88, 51, 0x10 | 4);
        // The shown kill count is the sum of the three kill counters.
        graphics.drawString(new StringBuffer().append("").append(player.kills[0] + player.kills[1] + player.kills[2]).toString(), 88, 76, 0x10 | 4);
        graphics.drawString("\u5b58  \u50a8  \u8bb0  \u5f55", screenWidth / 2, 90, 0x10 | 1);
        // Yes and No choices of the save prompt; the one matching menuIndex is drawn in dark red,
        // the other in blue.
        if (menuIndex == 0) {
            graphics.setColor(196, 6, 4);
        } else {
            graphics.setColor(52, 146, 236);
        }
        graphics.drawString("\u662f", screenWidth / 2 - 20, 110, 1 | 0x10);
        if (menuIndex == 1) {
            graphics.setColor(196, 6, 4);
        } else {
            graphics.setColor(52, 146, 236);
        }
        graphics.drawString("\u5426", screenWidth / 2 + 20, 110, 1 | 0x10);
    }

    // Intro story, scrolled upwards a little on every frame.
    private void drawStory(Graphics graphics) {
        // 21 lines, so the last one has index 20.
        String[] lines = {"\u5728\u6f2b\u957f\u7684\u5e74\u4ee3\u66f4\u8fed\u4e2d\uff0c",
                "\u9ed1\u6697\u4e4b\u738b\u88ab\u6c99\u7ea6\u5c14.\u5f17",
                "\u5c14\u65bd\u6cd5\u56da\u7981\u5728\u4ed6\u7684\u5c71\u8109",
                "\u76d1\u72f1\u4e2d\u3002\u4ed6\u6e34\u671b\u9003\u8131\uff0c",
                "\u5e76\u4e14\u628a\u6240\u6709\u4ece\u4ed6\u624b\u5fc3\u9003",
                "\u6389\u7684\u5bb6\u4f19\u5168\u90e8\u6740\u6389..",
                "\u7ec8\u4e8e\u6709\u4e00\u5929\uff0c\u4ed6\u9003\u8131\u4e86",
                "\u3002\u4ed6\u7684\u722a\u7259\u5728\u5927\u9646\u4e0a\u5f00",
                "\u59cb\u6697\u4e2d\u7834\u574f\u3001\u64cd\u7eb5\u5e76\u7528",
                "\u5176\u5b83\u65b9\u6cd5\u4fc3\u6210\u4ed6\u90aa\u6076\u7684", "\u613f\u671b\u3002",
                "\u4e00\u4e2a\u56fd\u738b\u7684\u5b69\u5b50\uff0c\u5b89\u7279",
                "\uff0c\u5bf9\u4e8e\u4ed6\u6765\u8bf4\uff0c\u5bab\u6bbf\u5916",
                "\u7684\u4e8b\u60c5\u4e00\u65e0\u6240\u77e5\u3002\u4f46\u662f",
                "\u5f53\u4ed6\u7684\u7236\u738b\u795e\u79d8\u5931\u8e2a\uff0c",
                "\u56fd\u5bb6\u53d8\u5f97\u9762\u76ee\u5168\u975e\u65f6\uff0c",
                "\u4f7f\u4ed6\u770b\u5230\u4e86\u6b63\u5728\u903c\u8fd1\u7684",
                "\u90aa\u6076\u3002\u5b89\u7279\u548c\u4ed6\u7684\u4f19\u4f34",
                "\u51b3\u5b9a\u51fa\u53d1\u53bb\u5bfb\u6c42\u62ef\u6551\u4e16",
                "\u754c\u7684\u529e\u6cd5\uff0c\u5bfb\u627e\u4ed6\u7684\u7236", "\u738b\u2026"};
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(52, 146, 236);
        graphics.setFont(font);
        for (int k = 0; k < lines.length; k++) {
            // Line k sits at scrollOffset plus 15k, so the whole block moves with the offset.
            graphics.drawString(lines[k], 5, scrollOffset + k * 15, 4 | 0x10);
        }
        // Moves 2 px per frame and stops exactly at -200 (from 0, after 100 frames), where the
        // last line rests at y -200 + 300 = 100.
        if (scrollOffset > -200) {
            scrollOffset -= 2;
        }
    }

    // Picks the speaker title and the line of the current dialog.
    private void drawDialog(Graphics graphics) {
        String blank = "";
        String blankName = "";
        String speaker;
        String line;
        // Index 1 takes two dialog entries, chosen by questDone, so indices 2 to 9 read one entry
        // further on: 2 reads 3, 6 reads 7, 9 reads 10.
        if (player.dialogIndex == 0) {
            speaker = "\u6751\u6c11\uff1a";
            line = midlet.dialogs[0];
        } else if (player.dialogIndex == 1) {
            speaker = "\u6751\u957f\uff1a";
            if (!player.questDone) {
                line = midlet.dialogs[1];
            } else {
                line = midlet.dialogs[2];
            }
        } else if (player.dialogIndex == 2) {
            speaker = "\u6751\u6c11\uff1a";
            line = midlet.dialogs[3];
        } else if (player.dialogIndex == 3) {
            speaker = "\u6751\u6c11\uff1a";
            line = midlet.dialogs[4];
        } else if (player.dialogIndex >= 4 && player.dialogIndex <= 8) {
            speaker = "\u6751\u6c11\uff1a";
            line = midlet.dialogs[player.dialogIndex + 1];
        } else if (player.dialogIndex == 9) {
            speaker = "\u6751\u6c11\uff1a";
            line = midlet.dialogs[10];
        } else if (player.dialogIndex == 10) {
            speaker = "\u6751\u6c11\uff1a";
            // Index 10 shows a fixed row of dots instead of a dialogs entry.
            line = "...........";
        } else if (player.dialogIndex == 15) {
            speaker = "\u6751\u6c11\uff1a";
            line = midlet.dialogs[16];
        } else {
            // Index 1 and index 14 each have their own speaker label; every other index shares one
            // label.
            if (player.dialogIndex == 14) {
                speaker = "\u56fd\u738b\uff1a";
            } else {
                speaker = "\u6751\u6c11\uff1a";
            }
            // Indices 11 to 13, 14 and those above 15 read dialogs at their own index; index 15 is
            // the only case mapped to the next entry.
            line = midlet.dialogs[player.dialogIndex];
        }
        // Passes the line before the speaker.
        drawMessage(graphics, line, speaker);
    }

    private void drawItems(Graphics graphics) {
        // Every item is drawn each frame with no on-screen test; off-screen ones are simply
        // clipped away.
        for (int k = 0; k < items.length; k++) {
            if (items[k][2] < 3) {
                // Reset per item so a clip left by an earlier draw cannot cut the item off.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(itemImage, items[k][0] + cameraX, items[k][1] + cameraY, 4 | 0x10);
            } else {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(rareItemImage, items[k][0] + cameraX, items[k][1] + cameraY, 4 | 0x10);
            }
        }
    }

    // Magic animation: counts the timer down, shakes the view and flashes the screen;
    // when it ends, everything visible on screen takes the hit.
    private void drawMagic(Graphics graphics) {
        // With the timer at 0 the method draws nothing and changes nothing.
        if (player.magicTimer > 0) {
            // Decremented first, so every phase test below sees the new value.
            player.magicTimer--;
            // Falling phase: projectiles drop 3 px a frame, the view jolts 12 px down at 40, and
            // flash tiles from sheet offset 0 cover the screen at 40 to 42.
            if (player.magicTimer >= 40) {
                magicY += 3;
                if (player.magicTimer == 40) {
                    cameraY += 12;
                }
                if (player.magicTimer >= 40 && player.magicTimer <= 42) {
                    // The flash grid is 4 tiles of 32 px across (x 0 to 127) in three bands at y
                    // 10, 50 and 90.
                    for (int k = 0; k <= 3; k++) {
                        graphics.setClip(k * 32, 10, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32, 10, 4 | 0x10);
                        graphics.setClip(k * 32, 50, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32, 50, 4 | 0x10);
                        graphics.setClip(k * 32, 90, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32, 90, 4 | 0x10);
                    }
                }
            } else if (player.magicTimer > 20) {
                if (player.magicTimer == 39) {
                    cameraY -= 12;
                }
                magicY -= 3;
                if (player.magicTimer >= 37 && player.magicTimer <= 39) {
                    for (int k = 0; k <= 3; k++) {
                        graphics.setClip(k * 32, 10, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 32, 10, 4 | 0x10);
                        graphics.setClip(k * 32, 50, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 32, 50, 4 | 0x10);
                        graphics.setClip(k * 32, 90, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 32, 90, 4 | 0x10);
                    }
                } else if (player.magicTimer >= 34 && player.magicTimer <= 36) {
                    for (int k = 0; k <= 3; k++) {
                        graphics.setClip(k * 32, 10, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 64, 10, 4 | 0x10);
                        graphics.setClip(k * 32, 50, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 64, 50, 4 | 0x10);
                        graphics.setClip(k * 32, 90, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 64, 90, 4 | 0x10);
                    }
                }
            } else {
                magicY += 3;
                if (player.magicTimer == 9) {
                    cameraY += 12;
                } else if (player.magicTimer == 7) {
                    cameraY -= 12;
                }
                if (player.magicTimer >= 7 && player.magicTimer <= 9) {
                    for (int k = 0; k <= 3; k++) {
                        graphics.setClip(k * 32, 10, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32, 10, 4 | 0x10);
                        graphics.setClip(k * 32, 50, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32, 50, 4 | 0x10);
                        graphics.setClip(k * 32, 90, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32, 90, 4 | 0x10);
                    }
                } else if (player.magicTimer >= 4 && player.magicTimer <= 6) {
                    for (int k = 0; k <= 3; k++) {
                        graphics.setClip(k * 32, 10, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 32, 10, 4 | 0x10);
                        graphics.setClip(k * 32, 50, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 32, 50, 4 | 0x10);
                        graphics.setClip(k * 32, 90, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 32, 90, 4 | 0x10);
                    }
                } else if (player.magicTimer >= 1 && player.magicTimer <= 3) {
                    for (int k = 0; k <= 3; k++) {
                        graphics.setClip(k * 32, 10, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 64, 10, 4 | 0x10);
                        graphics.setClip(k * 32, 50, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 64, 50, 4 | 0x10);
                        graphics.setClip(k * 32, 90, 32, 32);
                        graphics.drawImage(magicImages[1], k * 32 - 64, 90, 4 | 0x10);
                    }
                }
                // Last frame: everything overlapping the screen is hit with the spell's type
                // before the animation state is cleared.
                if (player.magicTimer == 0) {
                    magicY = 0;
                    scrollOffset = 0;
                    for (int k = 0; k < enemies.length; k++) {
                        // Each test uses that kind's sprite size (enemies 16 by 20, creatures 16
                        // by 18, obstacles 16 by 16, guardians 20 by 20, boss 32 by 37); an enemy
                        // at screen x -10 still counts because -10 + 16 > 0.
                        if (!enemies[k].dead && (enemies[k].health > 0 && (enemies[k].x + cameraX + 16 > 0 && enemies[k].x + cameraX < screenWidth
                                && enemies[k].y + cameraY + 20 > 0 && enemies[k].y + cameraY < screenHeight))) {
                            enemies[k].hit(player.magicType);
                        }
                    }
                    if (creatures != null) {
                        for (int k = 0; k < creatures.length; k++) {
                            if (!creatures[k].dead && (creatures[k].x + cameraX + 16 > 0 && creatures[k].x + cameraX < screenWidth
                                    && creatures[k].y + cameraY + 18 > 0 && creatures[k].y + cameraY < screenHeight)) {
                                creatures[k].hit(player.magicType);
                            }
                        }
                    }
                    if (obstacles != null) {
                        for (int k = 0; k < obstacles.length; k++) {
                            if (!obstacles[k].dead && (obstacles[k].x + cameraX + 16 > 0 && obstacles[k].x + cameraX < screenWidth
                                    && obstacles[k].y + cameraY + 16 > 0 && obstacles[k].y + cameraY < screenHeight)) {
                                obstacles[k].hit(player.magicType);
                            }
                        }
                    }
                    if (guardians != null) {
                        for (int k = 0; k < guardians.length; k++) {
                            if (!guardians[k].dead && (guardians[k].health > 0 && (guardians[k].x + cameraX + 20 > 0 && guardians[k].x + cameraX < screenWidth
                                    && guardians[k].y + cameraY + 20 > 0 && guardians[k].y + cameraY < screenHeight))) {
                                guardians[k].hit(player.magicType);
                            }
                        }
                    }
                    if (player.magicType == 0) {
                        // Only magic type 0 affects blocks, and only those whose index 3 is 150
                        // and that lie on screen.
                        for (int k = 0; k < blocks.length; k++) {
                            if (blocks[k][3] == 150 && (blocks[k][0] + cameraX + 16 > 0 && blocks[k][0] + cameraX < screenWidth
                                    && blocks[k][1] + cameraY + 16 > 0 && blocks[k][1] + cameraY < screenHeight)) {
                                // Row is (y + 640 - screenHeight) / 16 and column is (x + 640 -
                                // screenWidth) / 16; on a 128 by 128 screen a block at world (0,
                                // 0) maps to map[32][32], whose value drops by 100.
                                ElementMidlet.map[(blocks[k][1] + (640 - screenHeight)) / 16][(blocks[k][0] + 640 - screenWidth) / 16] -= 100;
                            }
                        }
                    }
                    if (boss != null && (!boss.dead
                            && (boss.x + cameraX + 32 > 0 && boss.x + cameraX < screenWidth && boss.y + cameraY + 37 > 0 && boss.y + cameraY < screenHeight))) {
                        // Boss damage is the player's attack at the current level minus the boss's
                        // defense for the spell's element.
                        boss.health -= player.attackPower[player.attackLevel] - boss.defense[player.magicElement];
                        if (boss.health <= 0) {
                            boss.dead = true;
                        }
                    }
                    // The return below is needed because the projectile draws after it would
                    // dereference the now null array.
                    magicImages[0] = null;
                    magicImages[1] = null;
                    magicImages = null;
                    state = 7;
                    return;
                }
            }
            // Restores the full clip after the flash tiles, then draws three projectiles in a
            // triangle: one at (magicX, magicY) and two 35 px lower, 25 px left and 30 px right.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(magicImages[0], magicX, magicY, 4 | 0x10);
            graphics.drawImage(magicImages[0], magicX - 25, magicY + 35, 4 | 0x10);
            graphics.drawImage(magicImages[0], magicX + 30, magicY + 35, 4 | 0x10);
        }
    }

    // Victory screen: types the closing text out, then deletes the save and goes back.
    private void drawEnding(Graphics graphics) {
        graphics.setFont(this.font);
        String blank = "";
        String story = "\u9ed1\u6697\u4e4b\u738b\u53c8\u88ab\u56da\u7981\u5728\u62c9\u96c5\u5c71\u7684\u5c71\u8109\u91cc\uff0c\u4e16\u754c\u7ec8\u4e8e\u6062\u590d\u4e86\u5b83\u672c\u6765\u7684\u9762\u76ee\u3002\u5b89\u8be6\u5e73\u9759\u7684\u751f\u6d3b\u53c8\u5f00\u59cb\u4e86\u4e00\u5929\u53c8\u4e00\u5929\u7684\u91cd\u590d......";
        // One character is revealed every fourth tick, when ticks modulo 4 equals 3.
        if (midlet.ticks % 4 == 3) {
            if (textProgress < story.length() - 1) {
                textProgress++;
            }
            // The end is reached in the same tick as the last increment, so the screen returns
            // before drawing that frame.
            if (textProgress == story.length() - 1) {
                try {
                    RecordStore.deleteRecordStore("sot001");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                state = 1;
                return;
            }
        }
        // Shows the current group of 8 characters up to the revealed one, for example textProgress
        // 19 gives substring(16, 20), so the text types out 8 characters at a time and then
        // clears.
        String shown = story.substring(textProgress / 8 * 8, textProgress + 1);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(52, 146, 236);
        graphics.setFont(this.font);
        graphics.drawString("\u6e38 \u620f \u80dc \u5229", screenWidth / 2, 20, 1 | 0x10);
        graphics.setColor(52, 146, 236);
        graphics.drawString(shown, 15, screenHeight - 30, 0x10 | 4);
        graphics.setClip(screenWidth / 2 - 8, 55, 16, 20);
        // Hero frame taken from sheet offset 240, the same columns as on the battle record screen.
        graphics.drawImage(heroImage, screenWidth / 2 - 240 - 8, 55, 4 | 0x10);
    }
}
