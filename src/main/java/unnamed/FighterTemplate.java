package unnamed;

/**
 * A fighter type from the fighter data: values are the image number, the level, then stat rows 0 to 18.
 */
public final class FighterTemplate
{
	public short [] values;
	public String name;
	public short [] frames;
	public short [] extraData;
}
