/*
 * Enemy combat unit that the player, and a partner when one is enabled, fight, with extra wave
 * logic for arena mode (CGame flag 2). onSpawn sets level, type, stats and buffs, and in arena
 * mode picks a random look from spawnTable and counts the spawn against the static roundCounter.
 * update runs the chase states 9 and 10 itself and leaves the other states to the onIdle, onMove,
 * onAttack and onHit callbacks, which switch between them through super.setState. When the unit
 * dies, tryRecover hands out experience, money, quest kill counts, item drops and arena points,
 * then calls applyState; ending a wave calls updateRound to size the next one. The static fields
 * roundCounter and bonusRound are shared by every instance.
 */
package unnamed;

import game.Achievements;
import game.CGame;

import javax.microedition.lcdui.Graphics;

public class CombatUnit extends Actor {

	/**
	 * Spawns left in the current arena wave. updateRound resets it to CGame.restLimit and each
	 * arena spawn decrements it; once it drops below zero, further spawns are left inactive.
	 */
	public static byte roundCounter = 4;
	
	/**
	 * Set by updateRound for round 9 and rounds 19 and up, and cleared when a wave is finished.
	 * While it is set, each arena spawn gets a weapon and the type from column 2 of spawnTable.
	 */
	public static boolean bonusRound = false;
	
	/**
	 * Holds stats[12] of the latest arena spawn, taken before the hero boost is added.
	 */
	public static short lastPosition = 0;
	
	/**
	 * When true, paint draws the weapon animation under the body. tryRecover doubles the money
	 * reward and picks drop set attributes[46] instead of attributes[45].
	 */
	public boolean hasWeapon = false;
	
	private FrameData weapon = null;
	
	private short[] drawOffset = new short[2];
	
	/**
	 * onSpawn picks one row at random in arena mode: column 0 goes into attributes[6], the frame
	 * preset that onAttached reads, column 1 into stats[13], and column 2 replaces it in bonus
	 * rounds.
	 */
	private short[][] spawnTable = {
			//外观 类型 强化类型
			{11, 2, 18},
			{30, 3, 19},
			{31, 4, 20},
			{32, 5, 21},
			{33, 6, 22},
			{34, 7, 23},
			{35, 8, 24},
			{36, 9, 25},
			{37, 10, 26},
	};	

    /**
     * Squared distance between the attributes[8] and [9] positions, for example dx 3 and dy 4 give
     * 25. Callers only compare it with another squared distance, so no root is taken.
     */
    private int distanceSq(Actor unit) {
        return (unit.attributes[8] - attributes[8]) * (unit.attributes[8] - attributes[8]) + (unit.attributes[9] - attributes[9]) * (unit.attributes[9] - attributes[9]);
    }

    /**
     * The comparison is strict, so a tie in distance goes to the player.
     */
    private Actor nearestTarget() {
        // This picks the partner only when it is alive, enabled, and nearer to this unit than the
        // player. Otherwise it picks the player.
        return (CGame.hero.companion != null && CGame.hero.companion.ready && CGame.companionEnabled &&
                distanceSq(CGame.hero.companion) < distanceSq(CGame.hero))?
                CGame.hero.companion: CGame.hero;
    }
	
	/**
	 * Wave size depends on the round count in variables[53]. Rounds 9 and 19 onward are bonus
	 * rounds with a fixed size. roundCounter is set to the same size so onSpawn can count spawns
	 * against it.
	 */
	public static void updateRound() {
		// Rounds 0 to 4 start from 4 with a random part from randomIntBelow(2). The later branches
		// widen the random part or raise the base. Values below 0 also land here.
		if(GameConfig.variables[53]<5){
			CGame.restLimit=(byte)(GraphicsUtil.randomIntBelow(2)+4);
		}else if(GameConfig.variables[53]<9){
			CGame.restLimit=(byte)(GraphicsUtil.randomIntBelow(3)+4);
		}else if(GameConfig.variables[53]==9){
			bonusRound=true;
			CGame.restLimit=4;
		}else if(GameConfig.variables[53]<15){
			CGame.restLimit=(byte)(GraphicsUtil.randomIntBelow(4)+4);
		}else if(GameConfig.variables[53]<19){
			CGame.restLimit=(byte)(GraphicsUtil.randomIntBelow(3)+5);
		}else {
			bonusRound=true;
			CGame.restLimit=6;
		}
		// The spawn counter has to match the new wave size, or onSpawn would stop activating units
		// too early or too late.
		roundCounter=CGame.restLimit;
	}

    /** 攻击范围等级采样 返回0~3的范围等级 */
    public final byte getRangeLevel() {
        // attributes[27] to [30] act as ascending cumulative thresholds. With 40, 70, 90, 100 and
        // a roll of 75, the first threshold the roll falls under is 90, so the level is 2. A roll
        // at or above attributes[30] leaves the level at 0. update stores the result in rank,
        // which picks the frame row in state 5.
        int level = 0;
        byte rand = GraphicsUtil.randomPercent();
        if(rand < attributes[27]) {
            level = 0;
        }else if(rand < attributes[28]) {
            level = 1;
        }else if(rand < attributes[29]) {
            level = 2;
        } else if(rand < attributes[30]) {
            level = 3;
        }
        return (byte) level;
    }

    @Override
    public final void onSpawn() {
        // stats[13] holds the type and stats[12] the level, and both feed computeStatsForLevel
        // further down.
        stats = new short[20];
        stats[13] = attributes[33]; // 继承类型
        stats[12] = attributes[34]; // 继承等级
        stats[12] += CGame.getHeroPower();
        if(CGame.hasFlag((byte) 2)) {
            // Arena spawns replace the configured type and look with a random spawnTable row.
            byte index = (byte) GraphicsUtil.randomIntBelow(spawnTable.length);
            attributes[6] = spawnTable[index][0];
            stats[13] = spawnTable[index][1];
            if(bonusRound){
				hasWeapon=true;
				weapon = FrameData.presets[CGame.bgAnimId];
				stats[13] = spawnTable[index][2];
			}
			// Once the wave quota is used up, the unit is parked: flags 8 and 16 are cleared, 128
			// is set, and battleReady goes false. A unit that is still within quota is only
			// activated while battleReady holds; otherwise its flags stay as they were.
			if(--roundCounter<0){
				clearFlag(8);
				clearFlag(16);
				setFlag(128);
				hasWeapon=false;
                CGame.battleReady = false;
			}else if(CGame.battleReady){
				clearFlag(128);
				setFlag(16);
				setFlag(8);
				super.setState((short) 0);
			}
            lastPosition = stats[12];
        }
        // Each boost level adds 30 to the level, so boostLevel 2 adds 60.
        if(CGame.hero != null && CGame.hero.hasBoost){
			stats[12] += CGame.hero.boostLevel*30;
		}
        // 带武器
        if(GraphicsUtil.randomChance(attributes[49]) && attributes[48] != -1) {
            weapon = FrameData.presets[CGame.bgAnimId];
            hasWeapon = true;
            stats[13] = attributes[48];
        }
        
        // Runs after every change to stats[12] and stats[13], so the derived stats match the final
        // level and type.
        short[] tempStats = Actor.computeStatsForLevel(stats[12], stats[13]);
        System.arraycopy(tempStats, 0, stats, 0, tempStats.length);
        //天生强大
        if(stats[1] == Short.MAX_VALUE){
        	attributes[43]++;
        }
		// The unit starts at full health; takeDamage treats stats[1] as the upper bound for
		// stats[0].
		stats[0]=stats[1];
        // 行为初始化
        onAttached();
        // 状态初始化
        allocateBuffs((byte) 12);

        // Buff ids outside 0 to 12, such as -1, are skipped so they never reach the 12-slot table.
        // Each applied buff uses level attributes[44] and duration 8.
        if(attributes[31] >= 0 && attributes[31] <= 12) {
            addBuff((byte) attributes[31], (byte) attributes[44], (short) 8);
        }
        if(attributes[32] >= 0 && attributes[32] <= 12) {
            addBuff((byte) attributes[32], (byte) attributes[44], (short) 8);
        }
        // Each buff id of the type becomes one bit in maxBuffs. Ids 1 and 3, for example, give 2 |
        // 8 = 10.
        short[] buffs = GameData.buffRefs[stats[13]];
        byte i = 0;
        while(i < buffs.length) {
            maxBuffs |= 1 << buffs[i];
            i++;
        }
    }

    @Override
    public final void paint(Graphics g, int cameraX, int cameraY) {
        // Arena units stay hidden until the fight starts, the same condition under which update
        // skips the frame.
        if(CGame.hasFlag((byte) 2) && !CGame.inBattle){
			return;
		}
        // The weapon is drawn first, so the body painted by super.paint covers it.
        if(hasWeapon) {
            weapon.drawAnimation(g, 59, drawOffset, cameraX, cameraY, false);
        }
        super.paint(g, cameraX, cameraY);
        if(attributes[42] == 3){
        	Actor.tick = attributes[1];
        }
    }
	
	/**
	 * Only delegates; code inside this class calls super.setState directly.
	 */
	@Override
	public final void setState(short frameIndex) {
		super.setState(frameIndex);
	}

    @Override
    public boolean update() {
        // 竞技场模式等待触发状态
        if(CGame.hasFlag((byte) 2) && !CGame.inBattle)return true;
        updateBuffs();
        // A true result from Actor means the frame has already been handled, so the chase states
        // are skipped.
        if(super.update())return true;
        switch (attributes[3]){
            case 9:
                // State 9 re-aims at the nearest target on its first tick or when the animation
                // ends. If the player or a ready, enabled partner is within the attack sector, it
                // samples rank and enters attack state 5. Otherwise it steps forward: it falls
                // back to state 0 when both targets are out of sight, and goes to state 10 when
                // the step is blocked.
                if(idleTicks == 0 || isIdle()) {
                    setDirection(angleTo(nearestTarget()));
				}else if(canReach(CGame.hero) || (CGame.hero.companion != null&& CGame.hero.companion.ready &&CGame.companionEnabled &&canReach(CGame.hero.companion))){
					setDirection(angleTo(nearestTarget()));
                    rank = getRangeLevel();
                    super.setState((short) 5);
                }else {
                    if(tryStep(attributes[15])){
                        if(!isTargetInRange(CGame.hero)&& (CGame.hero.companion == null|| !CGame.hero.companion.ready || !isTargetInRange(CGame.hero.companion))){
                            super.setState((short) 0);
                        }
                    }else {
                        super.setState((short) 10);
                    }
                }
                return true;
            // State 10 runs after a blocked step. If the player is ahead in the facing, the unit
            // turns around; otherwise a second failed step sends it to state 0. If the player is
            // out of sight, the unit turns left or right by the parity of idleTicks and moves in
            // state 1.
            case 10:
                if(isTargetInRange(CGame.hero)) {
                    if(isInDirection(CGame.hero, attributes[15])){
                        setDirection((short) Actor.reverseDirection(attributes[15]));
                    }else if(!tryStep(attributes[15])){
                		super.setState((short) 0);
                    }
                }else {
                    setDirection((idleTicks & 1) == 0? (short)getLeftDirection(): (short) getRightDirection());
                    super.setState((short) 1);
                }
                return true;
            default:
                break;
        }

        // false tells the caller that no state was handled here.
        return false;
    }

    // callers' name for getStatsCopy (attack box)
    public final short[] getAttackBox() {
        return getStatsCopy();
    }

    public final boolean isTargetInRange(Actor unit) {
        // Sector test from the facing angle and own position, with attributes[19] and [20] as the
        // sector parameters, against the target position. canReach runs the same test with the
        // attack sector.
        return GraphicsUtil.isInSector(Actor.directionToAngle(attributes[15]), attributes[8], attributes[9], attributes[19], attributes[20], unit.attributes[8], unit.attributes[9]);
    }

    @Override
    public final void onAttached() {
        // The move step is read from the preset chosen by attributes[6]. That is why onSpawn calls
        // this only after the arena row has set attributes[6].
        stats[14] = FrameData.presets[attributes[6]].getMoveStep(BattleTables.jobTable[1][0]);
    }

    @Override
    public final void takeDamage(short amount) {
        // Negative amounts are damage, and zero or positive amounts heal up to stats[1].
        if(amount < 0) {
            // The cast binds before the shift, so amount - 1 is shifted right by attributes[43].
            // For -10 with a shift of 1: -11 >> 1 = -6. An arithmetic shift of a negative number
            // never reaches 0, so every hit costs at least 1.
            stats[0] += (short) (amount - 1) >> attributes[43];
            if(stats[0] < 0) {
                stats[0] = 0;
            }
            // Status 64 absorbs the hit's side effect. It is cleared, and the buff scan runs from
            // the last slot down and removes only the first buff whose data[0] is 0.
            if(hasStatus(64)) {
                clearStatus(64);
                // 从后往前移除第一个可移除的状态
                for(byte i = (byte) (buffs.length - 1); i >= 0; i--) {
                    if(buffs[i] != null && buffs[i].data[0] == 0 && !hasStatus(64)) {
                        removeBuff(i);
                        return;
                    }
                }
                return;
            }
        }else {
            stats[0] += amount;
            if(stats[0] > stats[1]) {
                stats[0] = stats[1];
            }
        }
    }

    public final boolean attackTarget() {
        // true means the box overlapped a target, whether or not attack reported success.
        boolean hit = true;
        if(GraphicsUtil.rectsOverlap(getAttackBox(), CGame.hero.getHitBox())) {
            // The buff chance is attributes[44] percent. The coin flip prefers attributes[31], and
            // when that is -1 it falls through to attributes[32]; buffs go on at level 12 for
            // duration 1.
            if(attack(CGame.hero, (byte) 0) && GraphicsUtil.randomChance(attributes[44])) {
                if(GraphicsUtil.randomChance(50) && attributes[31] != -1) {
                    CGame.hero.addBuff((byte) attributes[31], (byte) 12, (short) 1);
                }else if(attributes[32] != -1) {
                    CGame.hero.addBuff((byte) attributes[32], (byte) 12, (short) 1);
                }
            }
        }else if(CGame.hero.companion != null && CGame.companionEnabled && CGame.hero.companion.ready && GraphicsUtil.rectsOverlap(getStatsCopy(), CGame.hero.companion.getHitBoxAtPosition())) {
            if(attack(CGame.hero.companion, (byte) 0)) {
                // A struck partner with no target turns to face this unit and takes it as its
                // target.
                CGame.hero.companion.resetSearch();
                if(CGame.hero.companion.targetUnit == null) {
                    CGame.hero.companion.targetUnit = this;
                    if(CGame.hero.companion.attributes[15] != CGame.hero.companion.angleTo(this)) {
                        CGame.hero.companion.setDirection(CGame.hero.companion.angleTo(this));
                    }
                }
                if(GraphicsUtil.randomChance(attributes[44])) {
                    if(GraphicsUtil.randomChance(50) && attributes[31] != -1) {
                        if(CGame.hero.companion != null && CGame.companionEnabled) {
                            CGame.hero.companion.addBuff((byte) attributes[31], (byte) 12, (short) 1);
                        }
                    }else if(attributes[32] != -1 && CGame.hero.companion != null && CGame.hero.companion.ready && CGame.companionEnabled) {
                        CGame.hero.companion.addBuff((byte) attributes[32], (byte) 12, (short) 1);
                    }
                }
            }
        }else {
            hit = false;
        }
        return hit;
    }

    public final boolean canReach(Actor unit) {
        // Same sector test as isTargetInRange, but with attributes[26] and [25] in that order.
        return GraphicsUtil.isInSector(Actor.directionToAngle(attributes[15]), attributes[8], attributes[9], attributes[26], attributes[25], unit.attributes[8], unit.attributes[9]);
    }

    @Override
    public void onDirectionChanged() {
        // Only attack state 5 (rank) and hit state 6 (hitType) have frame variants; every other
        // state uses variant 0.
        byte moveType = 0;
        switch (attributes[3]){
            case 5:
                moveType = rank;
                break;
            case 6:
                moveType = super.hitType;
                break;
        }
        // Each variant takes four direction columns. State 5 with rank 2 and direction 1 reads
        // entry 9. A row too short for the index keeps the current frame.
        if((moveType << 2) + attributes[15] < BattleTables.jobTable[attributes[3]].length)
            setFrame(BattleTables.jobTable[attributes[3]][(moveType << 2) + attributes[15]]);
    }

    @Override
    public void onIdle() {
        // Statuses 16, 32 and 64 and the first 10 idle ticks keep the unit still.
        if(hasStatus(16) || hasStatus(32) || hasStatus(64) || idleTicks < 10) return;
        // 待机后有概率移动 转向
        byte rand = GraphicsUtil.randomPercent();
        short direction;
        switch (attributes[42]){
            case 0:
                // Units with attributes[42] equal to 0 only wander: when the roll is over 80 they
                // head for (posX, posY).
                if(rand > 80) {
                    setDirection(angleToPoint(posX, posY));
                    super.setState((short) 1);
                }
                break;
            default:
                if(!isTargetInRange(CGame.hero)&& (CGame.hero.companion== null||!CGame.hero.companion.ready ||!isTargetInRange(CGame.hero.companion))){
					if(rand > 60) {
                        // 找到最合适的方向
                        direction = angleToPoint(posX, posY);
                        if(findFreeDirection(direction) > 2){
                            setDirection(direction);
                            super.setState((short) 1);
                        }else {
                            setDirection(direction);
                            short leftDir = (short)getLeftDirection(), rightDir = (short) getRightDirection();
                            byte leftFree = findFreeDirection(leftDir), rightFree = findFreeDirection(rightDir);
                            // With both sides under 2 the unit keeps its facing. Otherwise it
                            // takes the freer side, and a tie goes right.
                            if(leftFree < 2 && rightFree < 2) setDirection((short) getDirection());
                            else if(leftFree > rightFree) setDirection(leftDir);
                            else setDirection(rightDir);
                            super.setState((short) 1);
                        }
					}else idleTicks >>= 1;
                } else super.setState((short) 9);
                break;
        }
    }

    @Override
    public void onMove() {
        // A blocked step ends the move in state 0, though a visible target below can still switch
        // to state 9 in the same tick.
        if(!tryStep(attributes[15])){
            super.setState((short) 0);
        }
        switch (attributes[42]){
            case 0:
                break;
            default:
                // 移动中直到与目标同线 改为攻击状态
                if(isTargetInRange(CGame.hero)|| (CGame.hero.companion != null&& CGame.hero.companion.ready && isTargetInRange(CGame.hero.companion)))
                    super.setState((short) 9);
                break;
        }
        // 到达停止
        if(isIdle()){
            byte rand = GraphicsUtil.randomPercent();
            // When the move animation ends, a roll over 35 stops the unit; otherwise it turns left
            // or right by the roll's parity and keeps moving.
            if(rand > 35) super.setState((short) 0);
            else setDirection((byte)(rand & 1) == 0? (short)getLeftDirection(): (short) getRightDirection());
        }
    }

    @Override
    public void onAttack() {
        if(canMove()){
            clearStatus(4);
            clearStatus(2);
            moveForward();
            // Attack level 1 runs the hit test and stores 10 in lastHitTick on a hit, or 0 on a
            // miss. Level 2 stores 10 with no test.
            switch (getAttackLevel()){
                case 1:
                    if (attackTarget()){
                        lastHitTick = 10;
                    }else {
                        accumulateTiming();
                        lastHitTick = 0;
                    }
                    break;
                case 2:
                    lastHitTick = 10;
                    break;
            }
        }
        Actor.triggerEvent((byte) readAnimationPhase(), hasStatus(2));
        if(isIdle()){
            setDirection(angleTo(nearestTarget()));
            // Units with attributes[42] equal to 3 chain attacks: a landed hit with rank below 3
            // raises rank and reloads the frames through onDirectionChanged for the next step.
            // Otherwise they go back to chase state 9.
            if(attributes[42] == 3 && isTargetInRange(CGame.hero)) {
                if (lastHitTick > 0 && rank < 3) {
                    rank++;
                    onDirectionChanged();
                }else {
                    super.setState((short) 9);
                }
            }else super.setState((short) 0);
        }
    }

    @Override
    public void onHit() {
        // Shifts hitType down by 3, so 5 becomes 2.
        if(super.hitType > 3) super.hitType -= 3;
        tryAutoAttack(false);
		// After the hit animation, a unit with status 16, 32 or 64 idles; any other turns to chase
		// in state 9.
		if(idleTicks > 0 && isIdle()){
			if(hasStatus(16) || hasStatus(32) || hasStatus(64))
				super.setState((short) 0);
			else super.setState((short) 9);
		}
    }

    @Override
    public final void tryRecover() {
        int addPoints = 0;
        // Tick 0 sets up messages, and tick 8 plays effect 57 at the unit's position. The rewards
        // wait for the animation to end.
        if(idleTicks == 0)
            initMessages();
        else if(idleTicks == 8){
            CGame.aniPlayer.addEntry(CGame.bgAnimId, (short) 57, attributes[8], attributes[9], (short) 4);
        }
        if(idleTicks > 0 && isIdle()){
			if(CGame.hero.stats[12] - stats[12] <= 7)CGame.hero.kills++;
            // A unit above the player's level loses 2% of stats[11] per level, at most half. With
            // 100 and 5 levels, 100 - 10 = 90; with 30 levels the result is capped at 50.
            if(stats[12] > CGame.hero.stats[12]){
                short baseValue = stats[11];
                stats[11] -= ((stats[12] - CGame.hero.stats[12]) << 1) * stats[11] / 100;
                if(stats[11] < baseValue >> 1) stats[11] = (short) (baseValue >> 1);
            }
            short diff = (short) (CGame.hero.stats[12] - stats[12]);
            // Each level the player is above takes off an eighth of the base. With base 80 and a
            // gap of 4: 80 - 40 = 40. A gap of 8 or more gives 0 or less, and no experience is
            // added. A negative gap raises the reward.
            short damage = (short) (stats[11] - ((diff * stats[11]) >> 3));
            if(CGame.hasFlag((byte) 2)) damage <<= 1;
            if(damage > 0) {
                // With the partner enabled, the player gets half and the partner half of its own
                // value.
                if(CGame.hero.companion != null && CGame.companionEnabled) CGame.hero.accumulateXp((short) (damage >> 1));
                else CGame.hero.accumulateXp(damage);
            }
            if(CGame.hero.companion != null && CGame.companionEnabled) {
				diff = (short) (CGame.hero.companion.stats[12] - stats[12]);
				damage = (short) (stats[11] - ((diff * stats[11]) >> 3));
				if(damage > 0) CGame.hero.companion.addExp((short) (damage >> 1));
			}
            short idx = !(this instanceof FlyerUnit)? attributes[39]: -1; // no flyer drop
            // A failed actor creation breaks out of this block, skips every remaining drop and
            // goes straight to applyState.
            drops: {
            // Task state 1 is the active state checked here, and 99 marks a task as done. Kill
            // counts are kept as strings in hero.shopStock under the task index, starting at "0".
            if(!(this instanceof FlyerUnit) && idx != -1 && Task.entries[idx].state == 1){
                int requiredCount = 0, collectedCount = 0;
                // An empty requiredText or maxText counts as 0, which turns off counting or
                // dropping for that task.
                if(!Task.entries[idx].requiredText.equals("")){
                    requiredCount = Integer.parseInt(Task.entries[idx].requiredText);
                }
                if(!Task.entries[idx].maxText.equals("")){
                    collectedCount = Integer.parseInt(Task.entries[idx].maxText);
                }
                short drop = attributes[40];
                short rate = attributes[41];
                if(CGame.hero.shopStock.get(String.valueOf(idx)) == null)
                    CGame.hero.shopStock.put(String.valueOf(idx), "0");
                short killCount = (short) Integer.parseInt(String.valueOf(CGame.hero.shopStock.get(String.valueOf(idx))));
                if (killCount < requiredCount) {
                    killCount++;
                    CGame.hero.shopStock.put(String.valueOf(idx), String.valueOf(killCount));
                    CGame.addPopup("清除" + GameData.skillNames[stats[13]][0] + "(" + killCount + "/" + requiredCount + ")", (byte) 6);
                    if (killCount == requiredCount) {
                        Task.entries[idx].state = 99;
                        CGame.showMessage(GameData.skillNames[stats[13]][0] + "清除完毕");
                    }
                }
                // The drop is checked with the count after this kill. Ids of 100 and up index
                // shopData at id - 100, and lower ids index monsterStats. stats[0] keeps the raw
                // id.
                if (drop != -1 && killCount < collectedCount && GraphicsUtil.randomChance(rate)) {
                    CollectTask task = (CollectTask) CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
                    if(task == null) break drops;
                    task.attributes[8] = attributes[8];
                    task.attributes[9] = attributes[9];
                    if(drop >= 100)task.attributes[7] = GameData.shopData[drop - 100][0];
                    else task.attributes[7] = GameData.monsterStats[drop][0];
                    task.floorY = attributes[9];
                    task.stats[0] = drop;
                    task.itemId = idx;
                }
            }
            
            // Second task slot, the same logic with attributes[50] to [52].
            idx = !(this instanceof FlyerUnit)? attributes[50]:-1;
            if(!(this instanceof FlyerUnit) && idx != -1 && Task.entries[idx].state == 1){
            	int requiredCount = 0, collectedCount = 0;
                if(!Task.entries[idx].requiredText.equals("")){
                    requiredCount = Integer.parseInt(Task.entries[idx].requiredText);
                }
                if(!Task.entries[idx].maxText.equals("")){
                    collectedCount = Integer.parseInt(Task.entries[idx].maxText);
                }
                short drop = attributes[51];
                short rate = attributes[52];
                if(CGame.hero.shopStock.get(String.valueOf(idx)) == null)
                    CGame.hero.shopStock.put(String.valueOf(idx), "0");
                short killCount = (short) Integer.parseInt(String.valueOf(CGame.hero.shopStock.get(String.valueOf(idx))));
                if (killCount < requiredCount) {
                    killCount++;
                    CGame.hero.shopStock.put(String.valueOf(idx), String.valueOf(killCount));
                    CGame.addPopup("清除" + GameData.skillNames[stats[13]][0] + "(" + killCount + "/" + requiredCount + ")", (byte) 6);
                    if (killCount == requiredCount) {
                        Task.entries[idx].state = 99;
                        CGame.showMessage("清除完毕");
                    }
                }
                if (drop != -1 && killCount < collectedCount && GraphicsUtil.randomChance(rate)) {
                    CollectTask task = (CollectTask) CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
                    if(task == null) break drops;
                    task.attributes[8] = attributes[8];
                    task.attributes[9] = attributes[9];
                    if(drop >= 100)task.attributes[7] = GameData.shopData[drop - 100][0];
                    else task.attributes[7] = GameData.monsterStats[drop][0];
                    task.floorY = attributes[9];
                    task.stats[0] = drop;
                    task.itemId = idx;
                }
            }
            
            // 经验值变化
            int exp = (stats[12] < CGame.hero.stats[12])? (40 - ((CGame.hero.stats[12] - stats[12]) << 1)): 40;
            if(GraphicsUtil.randomPercent() < exp ){
                // The amount is the level plus randomIntBelow(level). It is tripled when
                // attributes[42] is 3, doubled with a weapon, then raised by expBonus percent.
                exp = stats[12] + GraphicsUtil.randomIntBelow(stats[12]);
                if(attributes[42] == 3) exp *= 3;
                else if(hasWeapon) exp <<= 1;
                exp += exp * CGame.hero.expBonus / 100;
                CGame.hero.addMoney(exp);
                CGame.addPopup(String.valueOf(exp), (byte) 0);
            }
            // 掉落表
            if(CGame.keyActorId >= 0){
                short bonus = 0;
                // When variables[127] is 0 and the player is at least 10 levels above, every drop
                // chance falls by 5 per level of difference. For example, 12 levels gives a bonus
                // of 60.
                if(GameConfig.variables[127] == 0 && CGame.hero.stats[12] - stats[12] >= 10) {
                    bonus = (short) (0 + ((CGame.hero.stats[12] - stats[12]) * 5));
                }
                // statFactors[5] scales the rate in 1/128 steps. A rate of 30 with factor 192
                // becomes 30 * 192 >> 7 = 45, and 128 leaves it as it is.
                if(attributes[35] >= 0 && GraphicsUtil.randomPercent() < (((attributes[36] - bonus) * CGame.hero.statFactors[5]) >> 7)){
                    CollectTask task = (CollectTask) CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
                    if(task == null) break drops;
                    task.attributes[8] = attributes[8];
                    task.attributes[9] = attributes[9];
                    if(attributes[35] >= 100)task.attributes[7] = GameData.shopData[attributes[35] - 100][0];
                    else task.attributes[7] = GameData.monsterStats[attributes[35]][0];
                    task.floorY = attributes[9];
                    task.stats[0] = attributes[35];
                }
                if(attributes[37] >= 0 && GraphicsUtil.randomPercent() < (((attributes[38] - bonus) * CGame.hero.statFactors[5]) >> 7)){
                    CollectTask task = (CollectTask) CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
                    if(task == null) break drops;
                    task.attributes[8] = attributes[8];
                    task.attributes[9] = attributes[9];
                    if(attributes[37] >= 100)task.attributes[7] = GameData.shopData[attributes[37] - 100][0];
                    else task.attributes[7] = GameData.monsterStats[attributes[37]][0];
                    task.floorY = attributes[9];
                    task.stats[0] = attributes[37];
                }
                // 全局掉落物
                if(GraphicsUtil.randomPercent() < (((attributes[47] - bonus) * CGame.hero.statFactors[5]) >> 7)){
                    int set = attributes[45];
                    if(hasWeapon)set = attributes[46];
                    if(CGame.hero.hasBoost) set += CGame.hero.boostLevel;
                    // Arena drops choose the set from the player's level alone, ignoring the
                    // boost, and use set 41 when the player is more than 10 levels above the unit.
                    if(CGame.hasFlag((byte) 2)) {
                        if(CGame.hero.stats[12] < 80)set = 38;
						else if(CGame.hero.stats[12] < 150)set = 39;
						else set = 40;
						if(CGame.hero.stats[12] - stats[12] > 10)set = 41;
                    }
                    int count = GraphicsUtil.randomIntBelow(Integer.parseInt(GameData.shopNames[set][1]) + 1);
                    int rewardTop = GameData.questRewards[set].length;
                    int itemTop = GameData.questItems[set].length;
                    // The number of items is randomIntBelow(shopNames[set][1] + 1). exp is reused
                    // below as a table index.
                    CollectTask.phaseLimit = (byte) count;
                    short drop;
                    // A 95% roll draws from all but the last three entries, and a second 95% roll
                    // picks item ids over reward ids. Reward ids get 100 added so later code maps
                    // them to shopData. A break here leaves only the loop.
                    for(int i = 0; i < count; i++){
                        CollectTask task;
                        if(GraphicsUtil.randomChance(95)){
                            if(GraphicsUtil.randomChance(95)) {
                            	exp = GraphicsUtil.randomIntBelow(itemTop - 3);
                                drop = GameData.questItems[set][exp];
                                task = (CollectTask) CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
                                if(task == null) break;
                                task.attributes[7] = GameData.monsterStats[drop][0];
                            } else {
                                exp = GraphicsUtil.randomIntBelow(rewardTop - 3);
                                drop = GameData.questRewards[set][exp];
                                task = (CollectTask) CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
                                if(task == null) break;
                                task.attributes[7] = GameData.shopData[drop][0];
                                drop += 100;
                            }
                        }
                        else{
                            if(GraphicsUtil.randomChance(95)) {
                                // Rare draw: randomIntBelow(3) + 1 + top - 4 turns rolls 0, 1, 2
                                // into the last three indices top - 3 to top - 1.
                                exp = GraphicsUtil.randomIntBelow(3) + 1 + itemTop - 4;
                                drop = GameData.questItems[set][exp];
                                task = (CollectTask) CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
                                if(task == null) break;
                                task.attributes[7] = GameData.monsterStats[drop][0];
                            } else {
                                exp = GraphicsUtil.randomIntBelow(3) + 1 + rewardTop - 4;
                                drop = GameData.questRewards[set][exp];
                                task = (CollectTask) CGame.createActorFromData(CGame.sceneData[CGame.keyActorId]);
                                if(task == null) break;
                                task.attributes[7] = GameData.shopData[drop][0];
                                drop += 100;
                            }
                        }

                        task.attributes[8] = attributes[8];
                        task.attributes[9] = attributes[9];
                        task.floorY = attributes[9];
                        task.stats[0] = drop;
                    }
                }
            }
            }
            // Runs even when a drop break ended the block early.
            applyState();
            // 竞技点计算
            if(CGame.hasFlag((byte) 2)){
                // Points are (unit level - player level) / 5 + 3, minus 3 for players under 50 or
                // 2 under 100, kept within 1 to 10. Unit 60 and player 70: -2 + 3 - 2 = -1, so 1.
                addPoints = ((stats[12] - CGame.hero.stats[12]) / 5 ) + 3;
                if(CGame.hero.stats[12] < 50) addPoints -= 3;
                else if(CGame.hero.stats[12] < 100) addPoints -= 2;
                if(addPoints <= 0) addPoints = 1;
                else if(addPoints > 10) addPoints = 10;
                // 统计
                GameConfig.variables[55]++;
                // 清怪完成
                if(++CGame.waveKills == CGame.restLimit) {
					bonusRound=false;
                    CGame.waveStartPending = true;
                    CGame.inBattle = false;
                    CGame.waveKills = 0;
                    CGame.restFlag = true;
                    GameConfig.variables[53]++;
                    // 10轮奖励
                    if(GameConfig.variables[53] == 10 && (GameConfig.variables[52] == 6 || GameConfig.variables[52] == 7))addPoints += 5;
                    updateRound();
                    // updateRound has just treated round 20 as a bonus round of 6. This block
                    // overrides that with a normal wave of 4, counts a finished cycle in
                    // variables[54], and adds 5 points per cycle when variables[52] is 6 or 7.
                    if(GameConfig.variables[53] == 20){
						bonusRound=false;
						CGame.restLimit=4;
						roundCounter=4;
                        GameConfig.variables[54]++;
						CGame.waveStartPending=false;
						CGame.bossWaveFlag=true;
						CGame.showLevelTitle((byte)0, "20秒后开始下一轮，请做好准备");
                        Achievements.addProgress((byte) 2, GameConfig.variables[54]);
						CGame.hero.kills += 5;
                        if(GameConfig.variables[52] == 6 || GameConfig.variables[52] == 7)addPoints += GameConfig.variables[54] * 5;
                    }
                }
                int points = 0;
                // No points when the player is 20 or more levels above the unit; the points go to
                // hpBonus.
                if((CGame.hero.stats[12] - stats[12]) < 20) {
                    points = addPoints;
                }
                if(points > 0){
                    CGame.addPopup("竞技点 + " + points, (byte) 5);
                    CGame.hero.hpBonus += points;
                }
            }
        }
    }

    @Override
    public final void applyState() {
        // The ternary binds last. The first branch runs only when attributes[5] >= 0 and flag 64
        // is clear. It sets flag 64, so the next call for the same unit takes the final branch.
        if ((this.attributes[5] < 0 ? 0 : 1 & (!hasFlag(64)? 1: 0)) != 0) {
            if(CGame.hero.companion != null && CGame.companionEnabled && this == CGame.hero.companion.targetUnit){
                CGame.hero.companion.targetUnit = null;
            }
            clearFlag(16);
            setFlag(64);
            hasWeapon = false;
        }else {
            if(attributes[18] > 0) {
                // attributes[18] is multiplied by 8, so 3 gives a pending move of 24.
                pendingMove = (short) (attributes[18] << 3);
            }
            if(CGame.hero.companion != null && CGame.companionEnabled && this == CGame.hero.companion.targetUnit){
                CGame.hero.companion.targetUnit = null;
            }
            clearFlag(16);
            clearFlag(64);
            clearFlag(8);
            setFlag(128);
            hasWeapon = false;
            // Counts the kill under the unit's type and adds 1 to achievement 1.
            CGame.hero.pageFlags[stats[13]]++;
            Achievements.addProgress((byte) 1, 1);
        }
    }
}
