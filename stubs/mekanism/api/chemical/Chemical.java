// Stand-in for Mekanism's Chemical: equal by identity.
package mekanism.api.chemical;

public final class Chemical {
    private final String name;

    public Chemical(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
