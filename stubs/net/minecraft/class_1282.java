// Stand-in for Minecraft's DamageSource (intermediary class_1282), for this mod's code only: the kind of damage, the
// entity that dealt it and the one behind that.
package net.minecraft;

public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(String name, class_1297 source, class_1297 attacker) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
    }

    /** getName: the damage kind, e.g. "explosion" */
    public String method_5525() {
        return name;
    }

    /** getSource: the entity that dealt the damage, or null */
    public class_1297 method_5526() {
        return source;
    }

    /** getAttacker: the entity responsible, or null */
    public class_1297 method_5529() {
        return attacker;
    }
}
