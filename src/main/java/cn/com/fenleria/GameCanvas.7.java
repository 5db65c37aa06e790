/*
 * Runs one frame of player logic for a tile-based level, renders the status bar, and writes
 * progress to a record store. updateGame branches on player.stepQ to choose a phase: normal play,
 * damage recovery or death recovery. During normal play it reads ElementMidlet.tileMap under the
 * player's feet to apply hazard damage, and the blocks array, which checkHits updates, to decide
 * when the level is cleared. GameCanvas shares level, state and the player object with
 * saveProgress and drawHud. Any change that leaves the level or ends the game sets state and
 * returns at once, so that frame skips pushBlocks.
 */
package cn.com.fenleria;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 游戏主画布
/**
 * 游戏画布类，负责处理游戏的渲染和更新
 */
public class GameCanvas extends FullCanvas {
   // 缓冲图像
   private Image bufferImage;

   // 游戏区域的宽度
   private int screenWidth;
   // 游戏区域的高度
   private int screenHeight;
   // 引用主游戏类（ElementMidlet），用于访问游戏逻辑和资源
   ElementMidlet midlet;
   // 块的二维数组，记录块的位置和被击中的次数
   private int[][] blocks;
   // 帧计数器
   private int frameCount;
   // 当前关卡
   public int level;

   // 当前游戏状态
   public int state;
   // 暂停状态标志
   private boolean paused;

   // 计数器
   private int counter = 0;
   // 光标图像
   private Image cursorImage;
   // 生命图标图像
   private Image coinImage;
   // BOSS
   private ExplosionEffect boss;

   // 玩家
   public Player player;
   // 会伤害玩家的瓦片类型
   private int selectedTile;
   // 计时器
   private int timer;

   // 玩家状态更新函数
   private void updateGame() {
       // stepQ 8 is normal play, 9 counts down after damage and 13 counts down after death; any
       // other value only reaches pushBlocks.
       if (player.stepQ == 8) {
           // 当玩家剩余生命不小于0且生命值大于0时
           if (player.baseSpeed >= 0 && player.speed > 0) {
               // 检查所有块是否都已被击中三次
               if (blocks[0][2] >= 3 
                   && blocks[1][2] >= 3 
                   && blocks[2][2] >= 3 
                   && blocks[3][2] >= 3
                   && blocks[4][2] >= 3) {
                   // 满足过关条件
                   player.flagF = true;
               }
               
               // 如果顺利通关的话
               if (player.flagF) {

                   // flagF is set once index 2 of all five block rows reaches 3. On level 0,
                   // flagIf is also needed; without it the frame carries on with normal movement.
                   if (level == 0) {
                        if (player.flagIf) {

                            ++level;
                            // 准备进入下一个场景
                            restart();
                            state = 17;
                            // Returning here skips the hazard checks and pushBlocks for the frame
                            // that changes level.
                            return;
                        }

                   } else if (level <= 3) {  // 一般情况下的话

                       // Levels 1 to 3 each advance by one, so clearing level 3 leads to level 4,
                       // where completion depends on boss instead.
                       level++;
                        // 切换到下一关
                        restart();
                        state = 17;
                        return;
                   } else if (level == 4) {

                        // On level 4 the game only finishes once boss exists and its ready flag is
                        // set; until then normal play continues each frame.
                        if (this.boss != null && this.boss.ready) {
                            // 直接退出
                            releaseResources();
                            // frameCounter is zeroed before each state change that ends play, both
                            // here and on game over.
                            midlet.frameCounter = 0;
                            state = 18;
                            return;
                        }
                    }
               }

           }

           // 如果生命值小于等于0的话，那么说明玩家死了
           if (player.speed <= 0) {
                // The death pose is 16 when facing stepF is 0 to 2 and 0 when it is 3. stepG 40 is
                // the length of the countdown that phase 13 runs.
                player.flagVoid = true;
                if (player.stepF <= 2) {
                    player.stepV = 16;
                } else {
                    player.stepV = 0;
                }
                player.stepK = 0;
                player.stepG = 40;
                player.stepE = 0;
                resetPlayerState();
                player.stepQ = 13;
                return;
           }


           // The respawn point is recorded only when the player is grid-aligned and the tile below
           // is neither selectedTile nor -1. For example, with screenHeight 208, screenWidth 176,
           // posX 32 and posY 108, the tile is row (112+432)/16 = 34, column (32+464)/16 = 31.
           if (player.posX % 16 == 0 && (player.posY + 4) % 16 == 0 
                 && ElementMidlet.tileMap[(player.posY + 4 + (640 - screenHeight))/16][(player.posX + (640 - screenWidth))/16] != selectedTile
                 && ElementMidlet.tileMap[(player.posY + 4 + (640 - screenHeight))/16][(player.posX + (640 - screenWidth))/16] != -1) {
                // 记录玩家的位置,空格除外
                player.stepW = player.posX;
                player.stepM = player.posY;
           }

           // 如果不是硬直状态的话
           if (player.stepE == 0) {
                // 如果玩家向上移动的话
                if (player.flagB) {
                    // Only one direction is taken per frame, checked in the order up, down, left,
                    // right. stepF keeps the facing as 0 to 3 for frame selection.
                    player.stepF = 0;
                    player.moveUp();
                // 。。向下移动的话
                } else if (player.flagX) {
                    player.stepF = 1;
                    player.moveDown();
                // 。。向左移动的话
                } else if(player.flagU) {
                    player.stepF = 2;
                    player.moveLeft();
                // 。。向右移动的话
                } else if (player.flagLong) {
                    player.stepF = 3;
                    player.moveRight();
                }
           }


           // 攻击中的话
           if (player.flagL) {
                // 在没有交互且不是硬直状态的情况下且攻击的步骤小于10的话，那就继续攻击
                if (!player.flagGoto && player.stepE == 0 && player.stepD < 10) {
                    // stepD counts attack progress up to 10. checkHits sets it back to 0 when a
                    // block is struck.
                    player.stepD++;
                }
           } 


           // 设定玩家当前姿态的帧
           // 如果玩家的4方向键都没有按下的话
           if (!player.flagB && !player.flagX && !player.flagU && !player.flagLong) {
                // Each facing owns four frames. Walking with stepF 1 and frameCounter 6 gives 4 +
                // 2 = 6, and facing 3 with the same counter gives 8 - 2 = 6.
                if(player.stepF <= 2) {
                    player.stepV = 4 * player.stepF;
                }else {
                    player.stepV = 8;
                }
           } else {
                if(player.stepF <= 2) {
                    player.stepV = player.stepF * 4 + (midlet.frameCounter %4);
                }else {
                    player.stepV = 8 - (midlet.frameCounter %4);
                }
           }

           // 如果玩家正在交互的话
           if (player.flagGoto) {
                // When stepD is 7 or 8, the interaction pose replaces the walking frame chosen
                // above.
                if (player.stepD >= 7 && player.stepD <= 8) {
                    if (player.stepF <= 2) {
                        player.stepV = 12 + player.stepF;
                    } else {
                        player.stepV = 2;
                    }
                }
           }


           // 硬直状态
           if (player.stepE > 0) {
               // The stun pose comes last so it overrides both earlier frame choices. stepE drops
               // by one per frame, and movement is skipped until it reaches 0.
               if (player.stepF <= 2) {
                   player.stepV = 15;
               } else {
                   player.stepV = 1;
               }
               player.stepE--;
           }


           // 检查玩家脚下的瓦片
           /*
            * 方块的尺寸是16 * 16， 玩家的尺寸的16 * 20， 站立的时候占用的是 16 * 16 空间
            * 
            * 在走向下一个方块是，将player坐标除以方块的尺寸 * 16
            * 
            * 玩家的下方是（player.posY + 4） / 16;
            * 
            * 但是地图的上方存在看不见的区域，该区域不可见，但是属于地图的一部分，所以这里需要将它减去
            */
           if (ElementMidlet.tileMap[(player.posY + 4 + (640 - screenHeight)) / 16]
                    [(player.posX + (640 - screenWidth)) / 16] == selectedTile) {
                // Standing on selectedTile costs one point of speed and starts a 60-frame recovery
                // in phase 9. This check does not look at stepK.
                resetPlayerState();
                player.stepG = 60;
                player.stepK = 0;
                player.speed--;
                player.stepQ = 9;
                return;
           }

           // 第2关中，脚下为瓦片7时会随机受到伤害
           if (level == 2) {
                // Random damage on tile 7 applies only when randomInt(100) returns above 90 and
                // stepK, the invulnerability count, is 0.
                if (ElementMidlet.randomInt(100) > 90 && player.stepK == 0) {
                    if (ElementMidlet.tileMap[(player.posY + 4 + (640 - screenHeight)) / 16]
                        [(player.posX + (640 - screenWidth)) / 16] == 7) {
                        // 玩家受伤
                        resetPlayerState();
                        player.stepG = 60;
                        player.stepK = 0;
                        player.speed--;
                        player.stepQ = 9;
                        return;
                    }
                }
           }

           // 无敌时间倒计时
           if (player.stepK > 0) {
                // stepK only counts down during normal play, not during the phase 9 or 13
                // countdowns.
                player.stepK--;
           }
           
       } else if (player.stepQ == 9) {
            // 玩家受伤后的转场
            if (player.stepG > 0) {
                player.stepG--;
                if (player.stepG == 0) {
                    player.stepK = 60; // 玩家恢复后的无敌时间
                    player.stepE = 0;
                    player.posX = player.stepW;
                    player.posY = player.stepM;
                    player.stepQ = 8;

                }
            }
        } else if (player.stepQ == 13) { // 玩家死亡后的转场
            if (player.stepG > 0) {
                player.stepG--;
                if (player.stepG == 0) {
                    // baseSpeed is spent as a spare life. The player returns with speed 6 and 40
                    // invulnerable frames at the current position, since posX and posY are not
                    // changed here.
                    if (player.baseSpeed > 0) {
                        // 重置玩家状态
                        player.baseSpeed--;
                        player.stepK = 40;
                        player.speed = 6;
                        player.flagVoid = false;
                        player.stepQ = 8;
                    } else {
                        // 没有剩余生命，游戏结束
                        counter = 0;

                        midlet.frameCounter = 0;

                        // Resources are released before state becomes 12, and the return skips
                        // pushBlocks.
                        releaseResources();

                        //切换状态
                        state = 12;
                        return;
                    }

                }
            }
        }

       // This line runs on every call that did not return early, in any phase.
       pushBlocks();
   }


   // 检查块的击中状态
   private void checkHits() {
        // Each row holds x, y and a hit count; a count of 3 or more marks the block as cleared.
        for (int i = 0; i < blocks.length; i++) {
            // 击中次数少于3时可被攻击
            if (blocks[i][2] < 3) {
                if (player.flagGoto) { 
                    // A hit is tested at the attack point (stepByte, stepTry) offset by 8, against
                    // the block offset by 8, using 12 by 12 in isWithin.
                    if (isWithin(player.stepByte + 8, player.stepTry + 8, blocks[i][0] + 8, blocks[i][1] + 8, 12, 12)) {
                        // 累加击中次数
                        blocks[i][2] = blocks[i][2] + 1;
                        // Setting stepD to 0 restarts the attack count, so one swing adds at most
                        // one hit to each block it touches in that frame.
                        player.stepD = 0;
                    }
                }
            } else {
                // A cleared block uses the player's own position, offset 8 and 10, with the wider
                // 18 by 18 and needs flagL instead of flagGoto.
                if (isWithin(player.posX + 8, player.posY + 10, blocks[i][0] + 8, blocks[i][1] + 8, 18, 18)) {
                    if (player.flagL) {
                        // 按关卡和块的序号设定内容

                        if (level == 0) {
                            // On level 0, block 1 gives 0 or 15 depending on flagIf, block 4 gives
                            // 1, and the rest give 0.
                            if (i == 1) {
                                if (player.flagIf) {
                                    player.stepS = 0;
                                } else {
                                    player.stepS = 15;
                                }
                            } else if (i == 4) {
                                player.stepS = 1;
                            } else {
                                player.stepS = 0;
                            }
                        } else if (level == 1) {
                            if (i == 4) {
                                player.stepS = 3;
                            } else {
                                player.stepS = 2;
                            }
                        } else if (level == 2) {
                            
                            // On level 2 the content is 4 plus the block index, so block 3 gives
                            // 7.
                            player.stepS = 4 + i;
                        } else if (level == 3) {
                            if (i == 4) {
                                player.stepS = 9;
                            } else {
                                player.stepS = 10;
                            }
                        } else if (level == 4) {
                            // On level 4, blocks 0 to 4 map to 11 to 15.
                            player.stepS = 11 + i;
                        }
                        

                        // 停止交互
                        resetPlayerState();
                        // updateGame has no branch for phase 11, so while stepQ stays 11 it only
                        // runs pushBlocks.
                        player.stepQ = 11;
                    
                    }
                }
            }
        }
   }


   // 保存进度的方法
    public void saveProgress() {
        // The record holds ints in this order: level, baseSpeed, speed, stepR, stepA, every
        // moveTimers entry, then every thresholds entry. Code that reads it back has to use the
        // same order and lengths.
        try {
            // 打开数据存储
            RecordStore rs = RecordStore.openRecordStore("sot001", true);
            byte [] data = null;

            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);

                // 保存关卡
                dataStream.writeInt(level);
                // 保存剩余生命
                dataStream.writeInt(player.baseSpeed);
                // 保存生命值
                dataStream.writeInt(player.speed);

                // 保存玩家状态
                dataStream.writeInt(player.stepR);
                dataStream.writeInt(player.stepA);

                // 保存玩家数据
                for (int i = 0; i < player.moveTimers.length; i++) {
                    dataStream.writeInt(player.moveTimers[i]);
                }

                for (int i = 0; i < player.thresholds.length; i++) {
                    dataStream.writeInt(player.thresholds[i]);
                }

                
                data = byteStream.toByteArray();

                byteStream.close();
                dataStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            
            // 保存数据
            if (rs.getNumRecords() != 1) {
                // When the store holds exactly one record, that record (id 1) is overwritten. With
                // any other count a new record is appended.
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            

            // 关闭数据存储
            rs.closeRecordStore();
            rs = null;

            // The store is closed and its reference cleared before asking for a collection.
            System.gc();
        } catch (Exception e) {
            // 存储操作失败

            e.printStackTrace();
        }
    }


    // 绘制游戏中的抬头显示信息（HUD）
    private void drawHud(Graphics g) {
        // 绘制生命图标
        for (int i = 0; i < player.speed; i++) {
            // Each icon is clipped to a 16-pixel cell 10 pixels after the previous one. The image
            // is shifted left by 48 so that its region from x 48 to 64 shows. For example, i 2
            // clips x 20 to 36 and draws the image at -28.
            g.setClip(0 + i * 10, 0, 16, 16);
            g.drawImage(coinImage, -48 + i * 10, 0, Graphics.LEFT | Graphics.TOP);
        }

        g.setClip(0, 0, screenWidth, screenHeight);

        // 按类型选择颜色
        if (player.stepB == 0) {
            // The bar colour follows stepB, which also selects the moveTimers entry drawn below.
            g.setColor(248, 66, 17);
        } else if (player.stepB == 1) {
            g.setColor(12, 126, 244);
        } else {
            g.setColor(132, 58, 12);
        }
        // The bar is 4 pixels per unit, so a moveTimers value of 10 gives 40 pixels and exactly
        // fills the outline drawn next.
        g.fillRoundRect(2, 16, player.moveTimers[player.stepB] * 4, 4, 4, 4);
        // 边框
        g.setColor(252, 178, 4);
        g.drawRoundRect(2, 16, 40, 4, 4, 4);
   }
}
