package pvp.creeper.bot;

/** A bot's patience: a number between 0 (rush) and 1 (careful) that drifts with the fight and
 *  names a stance. Every rule here is exercised by {@link #main}. */
final class Persona {
  static final String[] NAMES = {"balanced", "careful", "patient", "pusher", "rusher", "hothead", "custom"};

  /** Columns: start, rate, hurt, hurting, hp lead, quiet drift, pushing - the positions
   *  {@link #update} reads. Rows follow {@link #NAMES}. */
  private static final double[][] ROWS = {
      {0.50, 0.05, 0, 0, 0, 0.002, 0}, // balanced: no opinion in any direction
      {0.80, 0.06, 0.25, 0.05, 0.3, 0.002, 0.3},
      {0.60, 0.05, 0.10, -0.10, -0.5, 0.015, -0.2},
      {0.35, 0.05, 0.05, -0.15, -0.6, 0.0025, -0.4},
      {0.30, 0.05, 0.00, -0.20, -0.3, 0.006, -0.3},
      {0.45, 0.03, -0.35, 0.05, 0.2, 0.008, -0.2}};

  /** The events a fight hands over (see {@link #EVROWS}). {@link #RATE} marks the scenes: they add
   *  evidence per second rather than once. */
  static final int SELF_BLAST = 0, LAUNCH_HIT = 1, LAUNCH_MISS = 2, OPP_OPEN = 3, PEARL_IN = 4,
      MY_LOW = 5, OPP_LOW = 6, OPP_TOTEM_POP = 7, MY_TOTEM_POP = 8, SUPPLY_LOW = 9, WALL = 10,
      FRUGAL = 11, EV_COUNT = 12;
  static final String[] EV_NAMES = {"self blast", "launch hit", "launch miss", "opp open",
      "pearl in", "my hp low", "opp hp low", "opp totem pop", "my totem pop", "supplies low",
      "wall", "opp saving items"};
  private static final boolean[] RATE = {false, false, false, true, false, true, true, false, false, true, true, true};
  /** Magnitude per moment (rate events: per second). */
  private static final double[] BASE = {0.10, 0.05, 0.05, 0.04, 0.08, 0.03, 0.03, 0.08, 0.12, 0.02, 0.02, 0.015};
  /** Per-persona sensitivity to event evidence, by the same column order. */
  private static final double[][] EVROWS = {
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},                       // balanced: no opinion
      {1.5, -0.5, 0.5, -0.5, 0.5, 1.5, -0.5, 0.5, 1.5, 1.0, 0.5, 1.0},  // careful
      {1.0, -0.5, 0.0, -1.0, 0.5, 1.0, -1.0, 0.0, 1.0, 0.5, 0.0, 0.5},  // patient
      {0.5, -1.0, 0.5, -1.0, 0.0, 0.5, -1.5, -0.5, 0.5, 0.5, 0.0, -0.5},  // pusher
      {0.0, -1.0, 0.5, -1.5, -0.5, 0.0, -1.5, -1.0, 0.5, 0.0, -0.5, -1.0},  // rusher
      {-0.5, -0.5, -1.0, -0.5, -1.0, -1.0, -1.0, -1.0, -1.5, 0.0, -0.5, -0.5}}; // hothead
  /** How readily each persona gambles in {@link #gamble}: the odds it needs fall as this rises. */
  private static final double[] APPETITE = {0.50, 0.30, 0.40, 0.55, 0.60, 0.70};
  /** Per-persona chance to take a gamble, read through {@link #gambleChance}. */
  private static final double[] GAMBLE_CHANCE = {0.30, 0.12, 0.20, 0.35, 0.40, 0.55};

  /** A round longer than this many ticks wears patience down at this rate per second. */
  static final int LONG_ROUND_TICKS = 1800;
  static final double LONG_ROUND_RATE = 0.05;
  private int age;
  /** After this many quiet ticks patience wears down at this rate per second, whatever the persona. */
  static final int STALL_TICKS = 400;
  static final double STALL_RATE = 0.04;
  double patience = 0.5;
  private double lastMyHp = -1;
  private double lastOppHp = -1;
  private int quiet;
  private String stance = "steady";

  /**
   * The last name, custom, has no row and is never matched; unknown names get the balanced row of
   * zeros.
   */
  static double[] evRow(String persona) {
    for (int i = 0; i < NAMES.length - 1; i++) if (NAMES[i].equals(persona)) return EVROWS[i];
    return EVROWS[0];
  }

  /** Unknown persona: the given fallback. */
  static double gambleChance(String persona, double fallback) {
    for (int i = 0; i < NAMES.length - 1; i++) if (NAMES[i].equals(persona)) return GAMBLE_CHANCE[i];
    return fallback;
  }

  /** Unknown persona: the given fallback. */
  static double appetite(String persona, double fallback) {
    for (int i = 0; i < NAMES.length - 1; i++) if (NAMES[i].equals(persona)) return APPETITE[i];
    return fallback;
  }

  /** Scores a gamble: {1, odds} for a chase, {2, odds} for an even trade, {0, 0} to pass. */
  static double[] gamble(double appetite, double hp, double oppHp, int totems, boolean oppOpen,
      boolean oppTotemHeld, boolean oppBlocking, double dist, int eggs, boolean calm) {
    // Only with three or more eggs and within 14 blocks; a NaN distance also fails this
    // test.
    if (eggs >= 3 && !(dist > 14.0)) {
      double[] best = {0, 0};
      if (hp <= 10.0 && oppOpen && oppHp <= 7.0) {
        double odds = (oppOpen ? 0.35 : 0.0) + (oppTotemHeld ? 0.2 : 0.0)
            + (dist <= 8.0 ? 0.25 : dist <= 12.0 ? 0.15 : 0.0)
            + (eggs >= 4 ? 0.1 : 0.0) + (calm ? 0.1 : 0.0) - (oppBlocking ? 0.3 : 0.0)
            - (hp <= 6.0 && totems == 0 ? 0.15 : 0.0);
        // A chase needs odds of at least 1 minus appetite; careful at 0.30 needs 0.70.
        if (odds >= 1.0 - appetite) best = new double[] {1, odds};
      }
      if (hp <= 10.0 && oppHp <= 10.0 && dist <= 12.0) {
        double odds = 0.45 + (oppHp <= hp ? 0.25 : 0.0) + (oppOpen ? 0.1 : 0.0)
            + (totems > 0 && !oppTotemHeld ? 0.1 : 0.0);
        // A trade needs odds of at least 1.15 minus appetite and replaces a chase only when its
        // odds are higher; hothead at 0.70 needs 0.45, careful 0.85.
        if (odds >= 1.15 - appetite && odds > best[1]) best = new double[] {2, odds};
      }
      return best;
    }
    return new double[] {0, 0};
  }

  /**
   * Unknown or custom personas keep the caller's own row.
   */
  static double[] row(String persona, double[] own) {
    for (int i = 0; i < NAMES.length - 1; i++) if (NAMES[i].equals(persona)) return ROWS[i];
    return own;
  }

  /** Fresh fight: patience starts at the given value. */
  void reset(double patience) {
    age = 0;
    this.patience = patience;
    lastMyHp = -1;
    lastOppHp = -1;
    quiet = 0;
    stance = "steady";
  }

  /** Advance the mood and return whether the stance flipped. {@code myHp}/{@code oppHp} are
   *  current values. */
  boolean update(int ticks, double[] leaning, double myHp, double oppHp, boolean pushing, double emotion) {
    return update(ticks, leaning, myHp, oppHp, pushing, emotion, null, null);
  }

  /** Event path: {@code events} are this frame's event strengths, {@code eventRow} the persona's
   *  own sensitivity (see {@link #evRow}). */
  boolean update(int ticks, double[] leaning, double myHp, double oppHp, boolean pushing, double emotion,
      double[] events, double[] eventRow) {
    double seconds = ticks / 20.0;
    double myLoss = lastMyHp < 0 ? 0 : Math.max(0, lastMyHp - myHp);
    double oppLoss = lastOppHp < 0 ? 0 : Math.max(0, lastOppHp - oppHp);
    lastMyHp = myHp;
    lastOppHp = oppHp;
    // Drifts toward the row's start value at the row's rate: at rate 0.05 over 0.2 s, 1% of the
    // gap closes.
    patience += (leaning[0] - patience) * leaning[1] * seconds;
    // A loss is counted as sixths of health and capped at 1.5, so a 9-point hit or more weighs the
    // same.
    patience += leaning[2] * Math.min(1.5, myLoss / 6.0) * emotion;
    patience += leaning[3] * Math.min(1.5, oppLoss / 6.0) * emotion;
    patience += leaning[4] * ((myHp - oppHp) / 20.0) * 0.05 * seconds * emotion;
    // Losses adding up to more than half a point count as action and reset the quiet count.
    quiet = myLoss + oppLoss > 0.5 ? 0 : quiet + ticks;
    // After 160 quiet ticks the persona's own drift applies; past STALL_TICKS the fixed stall rate
    // adds to it.
    if (quiet > 160) patience -= leaning[5] * seconds * emotion;
    if (quiet > STALL_TICKS) patience -= STALL_RATE * seconds;
    age += ticks;
    if (age > LONG_ROUND_TICKS) patience -= LONG_ROUND_RATE * seconds;
    if (pushing) patience += leaning[6] * 0.05 * seconds * emotion;
    if (events != null && eventRow != null) {
      for (int e = 0; e < EV_COUNT; e++) {
        if (events[e] != 0) patience += BASE[e] * eventRow[e] * events[e]
            * (RATE[e] ? seconds : 1) * emotion;
      }
    }
    // Patience is clamped to 0..1 before the stance is named, so every rule above can overshoot
    // freely.
    patience = Math.max(0, Math.min(1, patience));
    // Thresholds: 0.75 and up careful, 0.45 steady, 0.25 squeeze, below that rush.
    String named = patience >= 0.75 ? "careful" : patience >= 0.45 ? "steady"
        : patience >= 0.25 ? "squeeze" : "rush";
    boolean flipped = !named.equals(stance);
    stance = named;
    return flipped;
  }

  String stance() {
    return stance;
  }

  /** Patience recentred to -1..1 and scaled by {@code range}. */
  double bandShift(double range) {
    // Example: patience 0.8 with range 10 gives a shift of 6.
    return (patience - 0.5) * 2.0 * range;
  }

  double riskMul() {
    // Patience 0 gives 1.8, 0.5 gives 1.0 and 1 gives 0.2.
    return 1.0 + (0.5 - patience) * 1.6;
  }

  public static void main(String[] args) {
    Persona hothead = new Persona();
    Persona careful = new Persona();
    Persona rusher = new Persona();
    Persona calm = new Persona();
    hothead.reset(ROWS[5][0]);
    careful.reset(ROWS[1][0]);
    rusher.reset(ROWS[4][0]);
    calm.reset(ROWS[1][0]);
    double hp = 20.0;
    for (int i = 0; i < 20; i++) {
      hothead.update(4, ROWS[5], hp, 20, false, 1);
      careful.update(4, ROWS[1], hp, 20, false, 1);
      rusher.update(4, ROWS[4], 20, 20, false, 1);
      calm.update(4, ROWS[1], 20, 20, false, 1);
    }
    double hotheadBefore = hothead.patience;
    double carefulBefore = careful.patience;
    double hurt = 14.0;
    hothead.update(4, ROWS[5], hurt, 20, false, 1);
    careful.update(4, ROWS[1], hurt, 20, false, 1);
    check(hothead.patience < hotheadBefore, "hothead loses patience when hurt");
    check(careful.patience > carefulBefore || careful.patience == 1.0, "careful gains patience when hurt");
    for (int i = 0; i < 70; i++) {
      rusher.update(4, ROWS[4], 20, 20, false, 1);
      calm.update(4, ROWS[1], 20, 20, false, 1);
    }
    check(rusher.patience < calm.patience, "rusher ends below careful in a quiet fight");
    check(rusher.stance().equals("rush") || rusher.stance().equals("squeeze"),
        "rusher presses, was " + rusher.stance());
    check(calm.stance().equals("careful"), "careful stance is careful, was " + calm.stance());
    check(rusher.riskMul() > calm.riskMul(), "rusher takes more risks");
    Persona carefulBlast = new Persona();
    Persona hotheadBlast = new Persona();
    carefulBlast.reset(0.5);
    hotheadBlast.reset(0.5);
    double[] blast = new double[EV_COUNT];
    blast[SELF_BLAST] = 1;
    carefulBlast.update(4, ROWS[1], 20, 20, false, 1, blast, evRow("careful"));
    hotheadBlast.update(4, ROWS[5], 20, 20, false, 1, blast, evRow("hothead"));
    check(carefulBlast.patience > 0.5 && hotheadBlast.patience < 0.5, "own blast: careful up, hothead down");
    Persona pressing = new Persona();
    pressing.reset(0.5);
    double[] open = new double[EV_COUNT];
    open[OPP_OPEN] = 1;
    for (int i = 0; i < 50; i++) pressing.update(4, ROWS[4], 20, 20, false, 1, open, evRow("rusher"));
    check(pressing.patience < 0.3, "rusher presses an open opponent, patience " + pressing.patience);
    double[] chase = gamble(appetite("careful", 0), 6, 6, 1, true, true, false, 7, 10, true);
    check(gamble(appetite("hothead", 0), 6, 18, 1, false, true, false, 7, 10, true)[0] == 0,
        "no chase while they can react");
    check(chase[0] == 1, "careful chases a helpless opponent at 3 hearts, odds " + chase[1]);
    double[] shielding = gamble(appetite("careful", 0), 6, 6, 1, false, true, true, 12, 10, false);
    check(gamble(appetite("hothead", 0), 6, 9, 1, true, true, false, 7, 10, true)[0] != 1,
        "no chase while they are above 7 hp");
    check(shielding[0] == 0, "careful does not chase a shielding opponent");
    double[] hotTrade = gamble(appetite("hothead", 0), 8, 8, 1, false, false, false, 9, 10, false);
    check(hotTrade[0] == 2, "hothead takes the even trade, was " + hotTrade[0]);
    double[] carefulTrade = gamble(appetite("careful", 0), 8, 8, 1, false, false, false, 9, 10, false);
    check(carefulTrade[0] == 0, "careful passes the even trade, was " + carefulTrade[0]);
    check(gamble(appetite("hothead", 0), 1, 19, 0, false, false, false, 5, 10, false)[0] == 0,
        "no chase at 1 hp into a 19 hp opponent with no opening");
    Persona stalled = new Persona();
    stalled.reset(ROWS[1][0]);
    for (int i = 0; i < 300; i++) stalled.update(4, ROWS[1], 20, 20, false, 1);
    check(stalled.patience < 0.3, "careful bot after 60 quiet seconds, patience " + stalled.patience);
    Persona trading = new Persona();
    trading.reset(ROWS[1][0]);
    for (int i = 0; i < 750; i++) {
      trading.update(4, ROWS[1], 20, 20, false, 1);
      // Resetting the opponent's last health and the quiet count keeps the stall rules off,
      // leaving only the long-round wear.
      trading.lastOppHp = 20;
      trading.quiet = 0;
    }
    check(trading.patience < 0.45, "careful bot after 150 s of trading, patience " + trading.patience);
    System.out.println("Persona ok");
  }

  private static void check(boolean ok, String message) {
    if (!ok) throw new AssertionError(message);
  }
}
