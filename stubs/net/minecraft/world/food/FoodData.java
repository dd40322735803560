package net.minecraft.world.food;

/** Stand-in (stubs/) for Minecraft's FoodData: food level and saturation. */
public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public String toString() {
        return foodLevel + "/" + saturation;
    }
}
