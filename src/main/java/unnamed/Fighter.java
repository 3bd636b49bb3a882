/*
 * Holds one combatant's stats, timed effects, equipped items and animation offsets, and applies
 * attacks and items to its own HP and MP. Stats are rows of five columns, and changes to the first
 * two columns feed column 3, which most formulas read. Timed effects adjust column 3 through
 * getEffectiveStat while their duration lasts. stepAnimation advances the shake or hop tables once
 * per call, and draw reads those offsets together with hpDelta to animate the damage number and
 * health bar. save and load write and read the same fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Fighter
{
	/**
	 * Each row has five columns. Column 0 is the base value and column 2 a percentage starting at
	 * 100. changeItemCount recomputes column 3 as (column 0 + column 1) * column 2 / 100. Row 3
	 * column 0 is current HP, capped by row 2 column 3, and row 5 column 0 is current MP, capped
	 * by row 4 column 3.
	 */
	public int[][] stats = new int[19][];

	public int fighterNumber;
	public String imageName;

	public int index;

	public short[] frames;

	public short[] extraData;
	public int timer;

	public boolean player;

	public int level;

	public int extraValue;

	public boolean visible = true;
	public boolean canAct;
	public boolean enabled = true;

	public boolean defending;

	public int hpDelta;
	public int mpDelta;

	public int posX;
	public int posY;
	public int shakeX;
	public int shakeY;
	public int hopOffset;

	public int tempValue;

	public byte flags;

	public String name;

	/**
	 * Indexed by item id minus 10, so only ids 10 to 14 have a slot.
	 */
	public short[] itemCounts = new short[5];

	/**
	 * Per stat row: {mode, amount, remaining duration}. Mode 1 adds a flat amount, and any other
	 * mode adds a percentage.
	 */
	public int[][] effects = new int[19][3];

	public boolean shielded = false;

	private int animMode;
	private int animStep;

	/**
	 * Per-step offsets for animation modes 1 to 4. shakeOffsets holds x,y pairs, so it is read two
	 * entries per step.
	 */
	private static byte[] shakeXFrames = { 3, -2, 2, -1, 1, 0, 0, 0, 0 };
	private static byte[] shakeOffsets = { -1, -1, 1, -1, -1, 1, 1, -1, 0, 0, 0, 0, 0, 0 };
	private static byte[] hopFrames = { 0, -7, -12, -13, -10, 0, -3, -5, -3, 0, 0, 0, 0, 0 };
	private static byte[] bounceFrames = { 0, -19, -30, -33, -30, -19, 0, -7, -9, -7, 0, -1, -2, -1, 0, 0, 0, 0 };

	private static int barWidth = 40;

	private Fighter()
	{
	}

	/**
	 * The template's first two values are the fighter number and level, and each later value seeds
	 * one stats row in column 0 and column 3. Rows past the template's length stay null.
	 */
	public Fighter(int type, boolean isPlayer)
	{
		FighterTemplate template = ImageLoader.getFighterTemplate(type);
		fighterNumber = template.values[0];
		imageName = new StringBuffer("fighter_").append(fighterNumber).toString();
		player = isPlayer;
		level = template.values[1];
		index = type;
		name = template.name;
		stats = new int[19][];

		for (int i = 2; i < template.values.length; i++) {
			stats[i - 2] = new int[5];
			stats[i - 2][0] = template.values[i];
			stats[i - 2][2] = 100;
			stats[i - 2][3] = template.values[i];
		}

		// Enemies start with row 1 column 0 set to RecordStore.adjust of row 0 column 0.
		if (!isPlayer) {
			setStat(1, 0, RecordStore.adjust(getStat(0, 0)), true);
		}

		if (template.frames != null) {
			// Players copy the template frames at their exact length. Enemies get 24 slots, so
			// their template frames must fit in 24.
			frames = player ? new short[template.frames.length] : new short[24];
			for (int i = 0; i < template.frames.length; i++) {
				frames[i] = template.frames[i];
			}
		}
		else {
			frames = new short[24];
		}
		extraData = template.extraData;
	}

	/**
	 * Passing true clears every effect's duration at once; otherwise each remaining duration
	 * counts down by one.
	 */
	public final void updateEffects(boolean tick)
	{
		for (int i = 0; i < effects.length; i++) {
			if (tick) {
				effects[i][2] = 0;
			}
			else if (effects[i][2] > 0) {
				effects[i][2]--;
			}
		}
	}

	public final int getStat(int index, int col)
	{
		return stats[index][col];
	}

	public final void setStat(int index, int col, int value, boolean set)
	{
		if (set) {
			stats[index][col] = value;
			return;
		}
		stats[index][col] += value;
	}

	public final void save(DataOutputStream out)
	{
		try {
			for (int i = 0; i < stats.length; i++) {
				RecordStore.writeIntArray(out, stats[i]);
			}
			RecordStore.writeShortArray(out, frames);
			RecordStore.writeShortArray(out, itemCounts);
			out.writeBoolean(canAct);
		}
		catch (Exception e) {
			throw new RuntimeException();
		}
	}

	public final void load(DataInputStream in)
	{
		try {
			for (int i = 0; i < stats.length; i++) {
				stats[i] = RecordStore.readIntArray(in);
			}
			frames = RecordStore.readShortArray(in);
			itemCounts = RecordStore.readShortArray(in);
			canAct = in.readBoolean();
		}
		catch (Exception e) {
			throw new RuntimeException();
		}
	}

	public final void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
		shakeY = 0;
		shakeX = 0;
		hopOffset = 0;
	}

	/**
	 * Example: base 50 with a mode 0 effect of amount 20 still running gives 50 * 120 / 100 = 60.
	 */
	public final int getEffectiveStat(int type)
	{
		int val = stats[type][3];
		if (effects[type][2] > 0) {
			if (effects[type][0] == 1) {
				val += effects[type][1];
			}
			else {
				val = val * (100 + effects[type][1]) / 100;
			}
		}
		return val;
	}

	public final void setAnimation(int animation)
	{
		animMode = animation;
		animStep = 0;
		shakeY = 0;
		shakeX = 0;
	}

	/**
	 * The loss lands on this fighter's own HP: it grows with the argument's stat 6 and shrinks
	 * with this fighter's stat 8. Example: 20 against 12 at power 1 gives -(8 * 11 / 10) = -8.
	 */
	public final void attack(Fighter target, int power)
	{
		int baseDamage = -((target.getEffectiveStat(6) - getEffectiveStat(8)) * power * 11 / 10);
		// A non-negative result is replaced by a small random loss of RecordStore.random(3) + 1,
		// so an attack always costs some HP.
		if (baseDamage > -1) {
			baseDamage = -(RecordStore.random(3) + 1);
		}
		int totalDamage = baseDamage;

		// Each of rows 14 to 17 flagged in the argument's column 4 adds this fighter's column 3 of
		// that row as a percentage of the base loss.
		for (int i = 14; i <= 17; i++) {
			if (target.getStat(i, 4) != 0) {
				totalDamage += baseDamage * getStat(i, 3) / 100;
			}
		}

		// Shielded keeps 18% of the loss, so -8 becomes -144 / 100 = -1.
		if (shielded) {
			totalDamage = totalDamage * 18 / 100;
		}

		totalDamage = RecordStore.clamp(getStat(3, 0) + totalDamage, getStat(2, 3));
		hpDelta = totalDamage - getStat(3, 0);
		setStat(3, 0, totalDamage, true);
		mpDelta = 0;
	}

	public final void applyItem(Fighter target, GameItem item)
	{
		int baseHeal = 0;
		int newValue = 0;
		int hpChange = item.modifiers[5];
		if (hpChange != 0) {
			// When both fighters are on the same side the item restores HP; otherwise it takes HP
			// away. Modifier 4 equal to 1 means a flat amount, otherwise a percentage of the maximum.
			if (target.player == player) {
				if (item.modifiers[4] == 1) {
					baseHeal = hpChange;
				}
				else {
					baseHeal = getStat(2, 3) * hpChange / 100;
				}
				// Items whose id minus 20 leaves remainder 2 or 3 modulo 4 also stop this fighter
				// from acting.
				if ((item.id - 20) % 4 > 1) {
					canAct = false;
				}
				if (shielded) {
					baseHeal = baseHeal * 50 / 100;
				}
			}
			else {
				if (item.modifiers[4] == 1) {
					baseHeal = -hpChange;
				}
				else {
					// Example: target stat 7 = 30 and amount 100 give 3600, minus this fighter's
					// stat 9 = 10 times 144 (1440), divided by 100, which gives a loss of 21. Any
					// result of 0 or more becomes a loss of 1.
					baseHeal = -((target.getEffectiveStat(7) * hpChange * 120 / 100 - getEffectiveStat(9) * 144) / 100);
					if (baseHeal > -1) {
						baseHeal = -1;
					}

					int statIndex = item.modifiers[3];
					if (statIndex != 0) {
						baseHeal += baseHeal * getStat(statIndex, 3) / 100;
					}
				}
				if (shielded) {
					baseHeal = baseHeal * 18 / 100;
				}
			}
			newValue = RecordStore.clamp(getStat(3, 0) + baseHeal, getStat(2, 3));
			hpDelta = newValue - getStat(3, 0);
			setStat(3, 0, newValue, true);
		}
		else {
			hpDelta = 0;
		}

		int mpChange = item.modifiers[7];
		if (mpChange != 0) {
			if (item.modifiers[6] == 1) {
				newValue = RecordStore.clamp(getStat(5, 0) + mpChange, getStat(4, 3));
			}
			else {
				int maxMp = getStat(4, 3);
				newValue = RecordStore.clamp(getStat(5, 0) + maxMp * mpChange / 100, maxMp);
			}
			mpDelta = newValue - getStat(5, 0);
			setStat(5, 0, newValue, true);
		}
		else {
			mpDelta = 0;
		}

		// Item effects come in groups of four: stat row, then mode, amount and duration copied
		// into that row.
		for (int i = 0; item.effects != null && i < item.effects.length; i += 4) {
			for (int j = 0; j < 3; j++) {
				effects[item.effects[i]][j] = item.effects[i + j + 1];
			}
		}

		// A non-zero row 10 column 4 is refreshed to the current effective value of stat 10.
		if (getStat(10, 4) != 0) {
			setStat(10, 4, getEffectiveStat(10), true);
		}
	}

	/**
	 * Reads HP and MP amounts from modifiers 3 and 5, with their flat-or-percent flags at 2 and 4,
	 * unlike applyItem's layout.
	 */
	public final void applySelfItem(GameItem item)
	{
		int newValue;
		if (item.id % 4 > 1) {
			canAct = false;
		}
		int hpChange = item.modifiers[3];
		if (hpChange != 0) {
			if (item.modifiers[2] == 1) {
				newValue = RecordStore.clamp(getStat(3, 0) + hpChange, getStat(2, 3));
			}
			else {
				int maxHp = getStat(2, 3);
				newValue = RecordStore.clamp(getStat(3, 0) + maxHp * hpChange / 100, maxHp);
			}
			hpDelta = newValue - getStat(3, 0);
			setStat(3, 0, newValue, true);
		}
		else {
			hpDelta = 0;
		}

		int mpChange = item.modifiers[5];
		if (mpChange != 0) {
			if (item.modifiers[4] == 1) {
				newValue = RecordStore.clamp(getStat(5, 0) + mpChange, getStat(4, 3));
			}
			else {
				int maxMp = getStat(4, 3);
				newValue = RecordStore.clamp(getStat(5, 0) + maxMp * mpChange / 100, maxMp);
			}
			mpDelta = newValue - getStat(5, 0);
			setStat(5, 0, newValue, true);
		}
		else {
			mpDelta = 0;
		}
	}

	/**
	 * Equips (add) or unequips one item. The change of +1 or -1 scales the item count, the slot
	 * value and every stat modifier, so unequipping exactly undoes equipping.
	 */
	public final void changeItemCount(GameItem item, boolean add)
	{
		int change = -1;
		if (add) {
			// An occupied slot first has the item that Inventory.find returns for its value taken
			// off, so that its modifiers are removed before the new ones apply.
			if (itemCounts[item.id - 10] > 0) {
				changeItemCount(Inventory.find(itemCounts[item.id - 10]), false);
			}
			change = 1;
		}

		item.count += change;
		itemCounts[item.id - 10] += item.unitValue * change;

		short[] mods = item.modifiers;
		// Modifiers from index 3 are triples {row, column, amount}. Example: column 0 = 40, column
		// 1 = 10 and column 2 = 100 give column 3 = 50.
		for (int i = 3; mods != null && i < mods.length; i += 3) {
			setStat(mods[i], mods[i + 1], mods[i + 2] * change, false);
			setStat(mods[i], 3, (getStat(mods[i], 0) + getStat(mods[i], 1)) * getStat(mods[i], 2) / 100, true);
		}

		// Lower maximums after a change pull current HP and MP down to fit.
		if (getStat(3, 0) > getStat(2, 3)) {
			setStat(3, 0, getStat(2, 3), true);
		}
		if (getStat(5, 0) > getStat(4, 3)) {
			setStat(5, 0, getStat(4, 3), true);
		}
	}

	/**
	 * Returns true once the mode is 0, either from the start or on the step after the table for
	 * the mode runs out, when setAnimation(0) resets the shake.
	 */
	public final boolean stepAnimation()
	{
		switch (animMode) {
			case 1:
				if (animStep < shakeXFrames.length) {
					shakeX = shakeXFrames[animStep];
					shakeY = 0;
				}
				else {
					setAnimation(0);
				}
				break;
			case 2:
				if (animStep * 2 < shakeOffsets.length) {
					shakeX = shakeOffsets[animStep * 2];
					shakeY = shakeOffsets[animStep * 2 + 1];
				}
				else {
					setAnimation(0);
				}
				break;
			case 3:
				if (animStep < hopFrames.length) {
					hopOffset = hopFrames[animStep];
				}
				else {
					setAnimation(0);
				}
				break;
			case 4:
				if (animStep < bounceFrames.length) {
					hopOffset = bounceFrames[animStep];
				}
				else {
					setAnimation(0);
				}
				break;
		}
		animStep++;
		if (animMode == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Draws a 40 by 2 pixel bar centred on x: an outline, a full-width background, then the fill
	 * of the given width from the left.
	 */
	private static void drawBar(Graphics g, int width, int x, int y)
	{
		g.setColor(0x370606);
		g.drawRect(x - barWidth / 2 - 1, y - 1, barWidth + 1, 2 + 1);
		g.setColor(0x99160C);
		g.fillRect(x - barWidth / 2, y, barWidth, 2);
		g.setColor(0xE8C862);
		g.fillRect(x - barWidth / 2, y, width, 2);
	}

	/**
	 * The sprite is anchored bottom-centre at posX, posY plus the shake offsets, with the bar 6
	 * pixels above its top.
	 */
	public final void draw(Graphics g)
	{
		if (!visible) {
			return;
		}
		SpriteFrame image = ImageLoader.getSprite(imageName);
		int width = image.getWidth();
		int height = image.getHeight();
		image.draw(g, posX + shakeX - width / 2, posY + shakeY - height);

		int maxHp = getStat(2, 3);
		int hp = getStat(3, 0);
		int barY = posY - height - 6;
		if ((animMode == 3 || animMode == 4) && hpDelta != 0) {
			if (animMode == 4 && animStep < 2) {
				ImageLoader.getSprite("spark").draw(g, posX - 20, posY - 13);
			}
			SpriteFrame numbers;
			if (hpDelta > 0) {
				numbers = ImageLoader.getSprite("addnum");
			}
			else {
				numbers = ImageLoader.getSprite("subnum");
			}

			RecordStore.drawNumber(hpDelta, 1, numbers, g, posX, posY + hopOffset - 12);

			// The loss below eases out over 10 steps. Example: HP 30, delta -20, maximum 100 draws
			// 20 pixels at step 1 and 14 at step 4.
			int fillWidth = hp * barWidth / maxHp;
			if (animStep < 10) {
				if (hpDelta > 0) {
					// A heal fills in over 10 steps. HP 50, delta 20 at step 5 draws 40.
					fillWidth = (hp - hpDelta * (10 - animStep) / 10) * barWidth / maxHp;
				}
				else {
					fillWidth = (hp - hpDelta / animStep) * barWidth / maxHp;
				}
			}
			// A fighter with any HP left always shows at least one pixel.
			if (fillWidth < 1 && hp != 0) {
				fillWidth = 1;
			}
			drawBar(g, fillWidth, posX, barY);
		}
		else {
			// Outside a hop or bounce the bar shows HP minus hpDelta, the value from before the
			// last change while hpDelta stays set.
			int fillWidth = (hp - hpDelta) * barWidth / maxHp;
			if (fillWidth < 1 && hp != 0) {
				fillWidth = 1;
			}
			drawBar(g, fillWidth, posX, barY);
		}
	}
}
