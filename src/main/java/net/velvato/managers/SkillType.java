package net.velvato.managers;

/** Oyuncu yetenekleri: savas ve madencilik. */
public enum SkillType {
    /**
     * The key strings become paths in playerdata.yml; renaming them orphans saved levels and XP.
     */
    COMBAT("combat"),
    MINING("mining");

    private final String key;
    SkillType(String key) { this.key = key; }
    public String key() { return key; }
}
