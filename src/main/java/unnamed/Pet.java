package unnamed;

/**
 * One pet: carried, stored, wild or boss.
 * info: 0 species, 1 party slot, 2 level, 3 element (-1 = elementless boss), 4 grade,
 * 5 evolutions left, 6 loyalty, 7 unused, 8..13 level skills, 14..15 taught skills,
 * 16..17 talents. stats: 0 HP, 1 energy, 2 max HP, 3 max energy, 4 exp,
 * 5 agility, 6 strength, 7 defence. Records 8/9 keep info and stats[0..4].
 */
public final class Pet {

    public byte[] info;

    public short[] stats;

    // 7 = no status; readPet and rebuildStats never set it, so it starts here.
    public byte status = 7;

    public byte statusTurns;

    private BattleScreen screen;

    // Empty holder: readPet allocates info and stats.
    public Pet() {
    }

    public Pet(BattleScreen s, int species, int level, int variant) {
        // variant (1 with skill 39, -1 for a hatched egg, 0 otherwise) has no visible use.
        screen = s;
        info = new byte[18];
        stats = new short[8];
        // Base values plus growth per 10 levels, multiplied before dividing: row[0]=30, row[7]=15,
        // level 12 gives 30+180/10=48.
        byte[] row = s.speciesTable[species];
        info[0] = (byte) species;
        info[1] = 0;
        info[2] = (byte) level;
        info[3] = row[6];
        info[4] = row[5];
        info[5] = row[12];
        info[6] = 100;
        info[7] = 0;
        for (int i = 8; i < 16; i++) {
            // -1 marks an empty skill slot in 8..15.
            info[i] = -1;
        }
        info[16] = 0;
        info[17] = 0;
        // No talent is applied here; prepare adds the HP talent.
        stats[2] = (short) (row[0] + row[7] * level / 10);
        stats[3] = (short) (row[1] + row[8] * level / 10);
        // Needs info[2], which is set above. HP and energy are copied only after the maxima exist,
        // so the pet starts full.
        rebuildStats(row);
        stats[0] = stats[2];
        stats[1] = stats[3];
        stats[4] = 0;
        statusTurns = 0;
        // fillSkillSlots would index elementSkills with -1 for the elementless boss.
        if (info[3] != -1) {
            s.fillSkillSlots(this);
        }
    }

    // Rebuilds agility, strength and defence from the species row and the level.
    public void rebuildStats(byte[] row) {
        int level = info[2];
        // Each stat is cast through byte first, so a value above 127 wraps.
        stats[5] = (byte) (row[2] + row[9] * level / 10);
        stats[6] = (byte) (row[3] + row[10] * level / 10);
        stats[7] = (byte) (row[4] + row[11] * level / 10);
    }

    // A pet obtained at random: a negative mode rolls the talents.
    public void initialize(BattleScreen s, int mode) {
        if (mode < 0) {
            // Talent 0 is excluded, so talents run from 1 to count.
            int count = s.talentRates.length - 1;
            info[16] = (byte) (1 + GameUtil.random(count));
            info[17] = 0;
            if (count > 1 && GameUtil.random(4) == 0) {
                // Draws from count-1 values and skips the first talent, so both differ. With
                // count=4 and first=2, t comes from {1, 3, 4}.
                int t = 1 + GameUtil.random(count - 1);
                if (t >= info[16]) {
                    t++;
                }
                info[17] = (byte) t;
            }
        }
        // A non-negative mode keeps the existing talents.
        prepare(s);
    }

    // Max HP with the HP talent, then full HP and energy.
    public void prepare(BattleScreen s) {
        stats[2] = maxHp(s, s.speciesTable[info[0]]);
        stats[0] = stats[2];
        stats[1] = stats[3];
    }

    // A boss with an element: taught skills and a talent.
    public void configure(int a, int b, int c) {
        info[14] = (byte) a;
        info[15] = (byte) b;
        info[16] = (byte) c;
    }

    // The elementless boss: a talent and the skills of a random element; the element stays -1.
    public void randomize(int c) {
        info[16] = (byte) c;
        // A real element 0..4 is set only while fillSkillSlots runs.
        info[3] = (byte) GameUtil.random(5);
        screen.fillSkillSlots(this);
        info[3] = -1;
    }

    public void evolveInto(BattleScreen s, int species, int used) {
        info[0] = (byte) species;
        info[5] -= used;
        byte[] row = s.speciesTable[species];
        int level = info[2];
        info[3] = row[6];
        info[4] = row[5];
        // Max HP with the HP talent, as prepare computes it; HP, energy and exp are kept.
        stats[2] = maxHp(s, row);
        stats[3] = (short) (row[1] + row[8] * level / 10);
        rebuildStats(row);
    }

    // Max HP of the species row at this level, with the HP talent (2 wins over 1).
    private short maxHp(BattleScreen s, byte[] row) {
        int base = row[0] + row[7] * info[2] / 10;
        if (hasTrait(2)) {
            // A percentage of the base, rounded down: base 100 with rate 20 gives 120.
            base += s.talentRates[2] * base / 100;
        } else if (hasTrait(1)) {
            base += s.talentRates[1] * base / 100;
        }
        return (short) base;
    }

    public boolean hasSkill(int id) {
        for (int i = 8; i < 16; i++) {
            // Empty slots hold -1, so hasSkill(-1) is true while any slot is unfilled.
            if (info[i] == id) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTrait(int id) {
        // 0 means no talent, so hasTrait(0) is true when a slot is empty.
        return info[16] == id || info[17] == id;
    }

    public boolean hasStatus(int s) {
        return status == s;
    }
}
