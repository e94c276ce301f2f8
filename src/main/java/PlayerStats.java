/**
 * Holds one player's counters, two scratch extras and four flags, each indexed by byte keys.
 * applyResult adds a result's used count and bumps counters chosen by that count. endTurn folds
 * the turn's extras into best-value counters and clears them. The activate, clearPending and
 * cancel calls track an active state with a dirty flag. Ratings come from counters 18, 19, 20 and
 * 0.
 */
public final class PlayerStats {

	public final void reset(){
		// After reset the arrays are null and nothing here reallocates them, so any later counter,
		// extra or flag call throws NullPointerException.
		counters = null;
		extras = null;
		flags = null;
	}

	public final void incrementCounter(byte key){
		addToCounter(key, 1);
	}

	public final void addToCounter(byte key, int delta){
		counters[key] += delta;
	}

	private void subFromCounter(byte key, int delta){
		counters[key] -= delta;
	}

	private void clampCounter(byte key, int minValue){
		counters[key] = maxOf(counters[key], minValue);
	}

	private void clampToExtra(byte key, byte index) {
		counters[key] = maxOf(counters[key], extras[index]);
	}

	public final boolean getFlag(byte key){
		return flags[key];
	}

	public final void setFlag(byte key, boolean value){
		flags[key] = value;
	}

	private void incrementExtra(byte key){
		addExtra(key, 1);
	}

	private int getExtra(byte key){
		return extras[key];
	}

	private void addExtra(byte key, int delta){
		extras[key] += delta;
	}

	private void clearExtra(byte key){
		extras[key] = 0;
	}

	public final int getCounter(byte key){
		return counters[key];
	}
	public PlayerStats(int slot, int difficulty){
		mode = GameApp.getApp().getProgress().phase;
		index = slot;
		level = difficulty;
		// This -1 is overwritten at once, because initFields sets tier to 100.
		tier = -1;
		initFields();
	}

	public final void startLevel(int slot){
		setFlag((byte) 1, true);
		level = slot;
	}

	public final void applyResult(int hint, int used, boolean isSuccess, int mode, boolean hasPending, int blocks){
		clampCounter((byte) 17, hint);
		addExtra((byte) 0, used);
		addToCounter((byte) 0, used);
		// Example: used 2 with isSuccess bumps counters 4, 7 and 10; used of 4 or more, or a
		// negative used, bumps only counter 2.
		switch (used) {
		case 1:
			incrementCounter((byte) 5);
			if(!isSuccess)
				break;
			if (mode == 3 || mode == 8) {
				incrementCounter((byte) 7);
				incrementCounter((byte) 9);
				break;
			}
			incrementCounter((byte) 6);
			incrementCounter((byte) 8);
			break;
			
		case 3:
			incrementCounter((byte) 3);
			if(!isSuccess)
				break;
			incrementCounter((byte) 7);
			incrementCounter((byte) 11);
			break;
			
		case 0:
			if(!isSuccess)
				break;
			if (mode == 1) {
				incrementCounter((byte) 7);
				break;
			}
			incrementCounter((byte) 6);
			break;
			
		case 2:
			incrementCounter((byte) 4);
			if(!isSuccess)
				break;
			incrementCounter((byte) 7);
			incrementCounter((byte) 10);
			break;
			
		default:
			incrementCounter((byte) 2);
			break;
		}
		if (hasPending) {
			incrementExtra((byte) 1);
			incrementCounter((byte) 13);
		}
		if(blocks > 0)
			addToCounter((byte) 15, used);
		// Example: used 0 with blocks 3 and no success leaves scoreChanged false, while used 5
		// sets it regardless.
		if(isSuccess || blocks > 0 && used > 0 || used >= 4)
			scoreChanged = true;
	}

	public final void adjustCounterBy(int amount) {
		adjustCounter(amount);
	}

	public final void endTurn(boolean isActive) {
		// Order matters: settleFlags reads extra 0 and scoreChanged before both are reset below.
		consumeBonus(isActive);
		clampToExtra((byte) 1, (byte) 0);
		settleFlags();
		scoreChanged = false;
		clearExtra((byte) 0);
		incrementCounter((byte) 18);
	}

	public final void applyBonus(int used, int blocks) {
		addToCounter((byte) 20, used);
		addToCounter((byte) 21, level);
		consumeBonus(false);
		adjustCounter(blocks);
	}

	public final void payUpkeep(int n) {
		if(mode == 0) {
			// Applies only in mode 0; n = 3 removes 30 from both counter 27 and penalty.
			n *= 10;
			subFromCounter((byte) 27, n);
			penalty -= n;
		}
	}

	public final void clearPending() {
		if(dirty) {
			// Counter 23 rises at most once per activate, since activate sets dirty and this
			// clears it.
			incrementCounter((byte) 23);
			dirty = false;
		}
		active = false;
	}

	public final void activate() {
		incrementCounter((byte) 28);
		dirty = true;
		active = true;
	}

	public final void deactivate() {
		active = false;
	}

	public final void recordWhileActive(int amount) {
		if(active) {
			addToCounter((byte) 26, amount);
		}
	}

	public final void cancel() {
		incrementCounter((byte) 22);
		active = false;
	}

	public final void accrueIncome() {
		if(mode == 0) {
			// The penalty grows before it is added, so starting from zero, two calls add 4 and
			// then 8 to counter 27.
			penalty += 4;
			addToCounter((byte) 27, penalty);
		}
	}

	public final void resetPending() {
		active = false;
	}

	public final int getRating() {
		return computeSpeed(counters[18], counters[19]);
	}

	public final int getRatingFor(int max) {
		return computeSpeed(counters[18], max);
	}

	public final int getPercent() {
		// Returns -1 when counter 0 is zero; otherwise counter 20 as a percent of counter 0, so 30
		// of 120 gives 25.
		int base = counters[0] == 0 ? -1 : (100 * counters[20]) / counters[0];
		return base;
	}

	public final void updateTier(boolean highDensity) {
		// Runs only in mode 1, and once tier is 330 it stays there; a negative counter 2 sets 100.
		if(highDensity && tier != 330 && mode == 1) {
			int tier_old = 100;
			int n = getCounter((byte) 2);
			if(n == 0) {
				tier_old = 130;
			} else
			if(n >= 1) {
				tier_old = 330;
			}
			tier = tier_old;
		}
	}

	private static int computeSpeed(int pieces, int totalTime) {
		int n = -1;
		// A totalTime below 1000 divides to zero and yields -1. Example: 50 pieces with 120000
		// gives 300000 / 120 = 2500, and results are capped at 9900.
		totalTime /= 1000;
		if(totalTime != 0) {
			n = (100 * pieces * 60) / totalTime;
		}
		if(n > 9900) n = 9900;
		return n;
	}

	public static int maxOf(int a, int b) {
		return a <= b ? b : a;
	}

	public static int minOf(int a, int b) {
		return a >= b ? b : a;
	}

	private void adjustCounter(int currentCount) {
		// Counter 16 is raised to the count minus one, except that a zero count stays zero.
		if(currentCount != 0) currentCount -= 1;
		clampCounter((byte) 16, currentCount);
	}

	private void consumeBonus(boolean fromSync) {
		if(!fromSync) {
			// Skipped when called with true; otherwise a nonzero extra 1 raises counter 14 and is
			// then cleared.
			if(getExtra((byte) 1) != 0) {
				clampToExtra((byte) 14, (byte) 1);
				clearExtra((byte) 1);
			}
		}
	}

	private void settleFlags() {
		if(getExtra((byte) 0) > 0) {
			if(!scoreChanged) {
				setFlag((byte) 2, false);
			}
		}
	}

	private void initFields() {
		counters = new int[29];
		flags = new boolean[1 + 3];
		extras = new int[2];
		tier = 100;
		setFlag((byte) 2, true);
		dirty = false;
		active = false;
		penalty = 0;
	}

	public int[] counters;
	public byte mode;
	public int level;
	public boolean scoreChanged;
	public boolean flags[];
	public int penalty;
	public boolean active;
	public int tier;
	public int index;
	public boolean dirty;
	public int extras[];
}
