package unnamed;

/**
 * An item of the bag or the shop. What modifiers and effects hold depends on the kind of item:
 * see Fighter.applySelfItem, applyItem and changeItemCount.
 */
public final class GameItem
{
	public int id;
	public String name, description;
	public int price;
	public int count;
	public int unitValue;
	public short [] modifiers;
	public short [] effects;
}
