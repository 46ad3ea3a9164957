package models;

/**
 * A frame category: its title and the drawable that stands for it.
 */
public class CategoryItem {

    private final String name;
    private final int icon;

    public CategoryItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public Integer getIcon() {
        return icon;
    }
}
