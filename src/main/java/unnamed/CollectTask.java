/*
 * Drives a collectible dropped into the scene. onSpawn picks a launch speed and a sideways step,
 * update runs a three-state machine, and paint draws the icon frame while the item is flagged and
 * visible. In state 0, onMove throws the item in an arc until it reaches floorY. In state 1, onDie
 * waits for the hero to touch it and then hands out an item, task progress or a buff. In state 2,
 * tryRecover clears its flags once it is idle. The static phase counter is shared by every
 * instance, so items spawned together fan out to alternating sides.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

// 场景收集品
public final class CollectTask extends Actor {

    /**
     * Counts spawns since the last reset; onMove zeroes it together with phaseLimit once a landing
     * item finds phase at or above phaseLimit.
     */
    private static byte phase = 0;
    public static byte phaseLimit = 0;
    private short state = 0; // FLY,RECYCLE
    public short itemId = -1;
    /**
     * Ticks spent in state 1; blinking starts at 300 and the item is recycled at 400.
     */
    private short waitTicks = 0; // 等待未被收集的时间
    private short stepX = 3;
    /**
     * Subtracted from attributes[9] each tick after gravity (-2) is added to it, so the item
     * rises, slows and falls back.
     */
    private short velocityY = 15;
    private short gravity = -2;
    public short floorY = 0; // 距离地面
    private boolean pending = true;  // 背包满时是否提示
    private boolean visible = true; // 收集品是否可见

    @Override
    public final void onSpawn() {
        stats = new short[2];
        // The random addition varies the arc height between items.
        velocityY = (short) (velocityY + GraphicsUtil.randomByte(2));
        // Phases 0, 1, 2, 3, 4 give steps 0, -1, 1, -2, 2, so successive items alternate sides and
        // spread further out.
        stepX = (short) (phase % 2 == 0 ? phase >> 1 : -((phase >> 1) + 1));
        // Only phase 0 gives a zero step here, and it is replaced by a random value doubled.
        if (stepX == 0) {
            stepX = (short) (GraphicsUtil.randomByte(2) << 1);
        }
        // Flag 16 is required by paint; applyState clears it again.
        setFlag(16);
        phase++;
    }

    @Override
    public final void paint(Graphics g, int offsetX, int offsetY) {
        // A negative attributes[6] suppresses drawing; attributes[7] is the animation id and
        // animTiming[0] its state, drawn unmirrored.
        if (hasFlag(16) && visible && attributes[6] >= 0) {
            FrameData moduleSet = FrameData.presets[CGame.iconFrameId];
            if (moduleSet != null) {
                moduleSet.drawFrame(g, attributes[7], animTiming[0], offsetX, offsetY, false);
            }
        }
    }

    @Override
    public final boolean update() {
        switch (state) {
            case 0:
                onMove();
                break;
            case 1:
                onDie();
                break;
            case 2:
                tryRecover();
                break;
        }
        // Returns true in every state.
        return true;
    }

    // 分裂出收集品，文字飞行状态
    @Override
    public final void onMove() {
        // Example with velocityY 15: the first tick makes it 13 and y drops by 13, then by 11, 9
        // and so on, until velocityY turns negative and y grows back toward floorY.
        velocityY += gravity;
        attributes[9] -= velocityY;
        attributes[8] += stepX;
        // 碰到阻挡物
        if (TileMap.getDataAt((short) (attributes[8] + stepX), attributes[9]) != 0) {
            // Any non-zero tile one step ahead stops sideways motion for the rest of the flight,
            // while vertical motion continues.
            stepX = 0;
        }
        // Keeps x within 0 to the map's pixel width.
        if (attributes[8] < 0) attributes[8] = 0;
        if (attributes[8] > TileMap.getPixelWidth()) attributes[8] = (short) TileMap.getPixelWidth();
        // 达到目标地点, 开始回收
        if (attributes[9] >= floorY) {
            // The landing item that finds the batch complete resets the shared counters, so the
            // next batch starts again at phase 0.
            if (phase >= phaseLimit) {
                phase = 0;
                phaseLimit = 0;
            }
            state = 1;   // Die
        }
    }

    // 收集品被收回, 状态重置
    @Override
    public final void tryRecover() {
        // Recovery waits until isIdle reports true; pending is re-armed so the bag-full message
        // can show again.
        if (waitTicks > 0 && isIdle()) {
            pending = true;
            applyState();
        }
    }

    @Override
    public final void applyState() {
        // Clearing flag 16 stops paint from drawing this item.
        clearFlag(16);
        clearFlag(64);
        setFlag(128);
        clearFlag(8);
    }

    @Override
    public final void onDie() {
        // Progress is kept as a string in hero.shopStock under the item id and compared with the
        // task's requiredText; once the two are equal, the item hides and is recycled without
        // being picked up.
        if (itemId != -1 && Integer.parseInt(Task.entries[itemId].requiredText)
                == Integer.parseInt(String.valueOf(CGame.hero.shopStock.get(String.valueOf(itemId))))) {
            // 已收集满
            this.visible = false;
            state = 2; // RECYCLE
        } else {
            // From 300 the counter advances here and again at the end of the call, so it gains two
            // per call. The item shows only when the count is a multiple of 3, and it is recycled
            // on reaching 400, about 50 calls later.
            if (this.waitTicks >= 300) {
                this.waitTicks = (short)(this.waitTicks + 1);
                if(this.waitTicks % 3 == 0) {
                    this.visible = true;
                } else {
                    this.visible = false;
                }
                if (this.waitTicks >= 400) {
                    state = 2; // RECYCLE
                }
            }
            // Only overlap with the hero's hit box collects the item; the code in stats[0] picks
            // the branch below.
            if (GraphicsUtil.rectsOverlap(getHitBoxAtPosition(), CGame.hero.getHitBoxAtPosition())) {  // 与主角碰撞
                // Codes below 100 go to createGoods directly with type 1.
                if (stats[0] < 100) { //normal item
                    Equipment goods = ItemManager.createGoods((short)1, stats[0], (byte)0, true);
                    if (itemId != -1) { //动态道具
                        int collectProgress = (short) Integer.parseInt(String.valueOf(CGame.hero.shopStock.get(String.valueOf(itemId))));
                        int targetCount = Integer.parseInt(Task.entries[itemId].requiredText);
                        // Pickups beyond the target grant nothing, but the item is still recycled
                        // below.
                        if (collectProgress < targetCount) {
                            CGame.hero.addItem(goods, (short)1);
                            collectProgress++;
                            short progress = (short) collectProgress;
                            CGame.hero.shopStock.put(String.valueOf(itemId), String.valueOf(progress));
                            // 显示收集进度
                            CGame.addPopup(new StringBuffer().append(goods.getDisplayName()).append("(").append(progress).append("/").append(targetCount).append(")").toString(), (byte)6);
                            // Once progress equals the target, the count check at the top of onDie
                            // recycles other copies of this item.
                            if (progress == targetCount) {
                                Task.entries[itemId].state = 99;
                                CGame.setToast(new StringBuffer().append(goods.getDisplayName()).append("收集完成").toString());
                            }
                        }
                    } else {
                        CGame.hero.addItem(goods, (short)1);
                        short itemCount = 1;
                        // Popup type 4 gets a packed string of attributes[7], the count, the name
                        // and a trailing value, separated by T, N and C.
                        CGame.addPopup(new StringBuffer().append(String.valueOf(attributes[7])).append("T").append(itemCount).append("N").append(goods.getDisplayName()).append("C").append(0).toString(), (byte)4);
                    }
                } else if (stats[0] < 220) { // 需要背包空间的物品
                    // Returning early skips the waitTicks increment at the end of the call;
                    // pending limits the message to one showing until it is re-armed.
                    if (Hero.isBagFull((short)1)) {  //背包满
                        if (pending) {
                            CGame.hero.showMessage((byte)3, null);
                        }
                        pending = false;
                        return;
                    }
                    Equipment goods = ItemManager.createGoods((short)0, (short)(stats[0] - 100), (byte)stats[1], true);
                    goods.save();
                    if (itemId != -1) {
                        int collectProgress = (short) Integer.parseInt(String.valueOf(CGame.hero.shopStock.get(String.valueOf(itemId))));
                        int countsUpper = Integer.parseInt(Task.entries[itemId].requiredText);    //收集目标数量
                        if (collectProgress < countsUpper) {
                            CGame.hero.addItem(goods, (short)1);
                            collectProgress++;
                            short progress = (short) collectProgress;
                            CGame.hero.shopStock.put(String.valueOf(itemId), String.valueOf(progress));
                            CGame.addPopup(new StringBuffer().append(goods.getDisplayName()).append("(").append(progress).append("/").append(countsUpper).append(")").toString(), (byte)6);
                            if (progress == countsUpper) {
                                Task.entries[itemId].state = 99;
                                CGame.setToast(new StringBuffer().append(goods.getDisplayName()).append("收集完成，场景中该物品被回收").toString());
                            }
                        }
                    } else {
                        CGame.hero.addItem(goods, (short)1);
                        short itemCount = 0;
                        CGame.addPopup(new StringBuffer().append(String.valueOf(attributes[7])).append("T").append(itemCount).append("N").append(goods.getDisplayName()).append("C").append(ShopScreen.itemColor(goods)).toString(), (byte)4);
                    }
                } else if (stats[0] < 300) { //执行该位置脚本
                    CGame.hero.addBuff(
                            (byte)(stats[0] - 200),
                            (byte)1,
                            (short)0
                    );
                }
                // Reached on every touch except the bag-full return.
                state = 2; // Recycle
            }
            this.waitTicks = (short)(this.waitTicks + 1);
        }
    }
}
