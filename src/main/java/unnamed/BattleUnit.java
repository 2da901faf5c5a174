package unnamed;

/**
 * One side of a battle: the party or the opponents, with the per-side battle state.
 */
public final class BattleUnit {

    // The array itself (partyPets has 5 slots, only partyCount filled).
    public Pet[] pets;

    // The current pet.
    public byte index;

    // 1 = still to act this round.
    public byte readyToAct;

    // Animation row offset: 0 idle, 1 attack, 2 hurt/faint.
    public byte pose;

    // Entry state: -1 waiting, 0 ball flying, 1 reveal, 2 shown.
    public byte animState;

    // 1 = finished: fainted or caught.
    public byte defeated;

    public boolean skipTurn;

    // Skill id of this turn.
    public byte chosenSkill;

    // This side's terrain.
    public byte terrain;

    // [0] shown damage modifier, [1] damage modifier in %.
    public byte[] modifiers;

    // HP bar value.
    public short displayHp;

    // Exp shown on the exp screen.
    public short shownExp;

    // Corrode strength.
    public byte corrodeLevel;

    // Added to the next hit roll after a miss.
    public byte accuracyBonus;

    // Floating numbers: [0] type, [1] value, [2] x, [3] y, [4] step (inactive at 16).
    public short[][] hitMarks;

    // Entry: [0] x offset, [1] y offset, [2] reveal step.
    public byte[] motion;

    // Impact shake.
    public byte[] shake;

    /**
     * The given array is kept by reference, so a slot filled later in it is seen here too.
     */
    public BattleUnit(Pet[] pets) {
        this.pets = pets;
        modifiers = new byte[2];
        motion = new byte[3];
        shake = new byte[1];
        hitMarks = new short[3][5];
        // Step 16 marks a row inactive, so no floating number shows before the first hit.
        resetMarks();
        // A battle opens a round: both sides still to act, so the first command counts (state 9).
        readyToAct = 1;
    }

    public Pet getPet() {
        // index must lie within pets. An empty slot gives null.
        return pets[index];
    }

    public void addHitMark(int value, int type, int row) {
        // The row is replaced whole with step 0, so a mark restarts even if the old one was still
        // running. row must be 0..2.
        hitMarks[row] = new short[] { (short) type, (short) value, 0, 0, 0 };
    }

    public void resetMarks() {
        for (int i = 0; i < hitMarks.length; i++) {
            hitMarks[i][4] = 16;
        }
    }
}
