/**
 * Fixed table of four language values with a current selection. select keeps a language only if
 * the table holds it, and otherwise falls back to 7, the first entry.
 */
public final class OptionTable
{

public short values[] = null;
public short selected;
public short mode;


public static int count()
{
    return 4;
}

public final short valueAt(int index)
{
    return values[index];
}

public final int indexOf(short language)
{
    for(int i = 0; i < 4; i++)
        if(language == values[i])
            return i;

    return -1;
}

public final short getChosenLanguage()
{
    short ret;
    // A mode of 2 defers to LevelConfig's default language. Any other mode value is returned as
    // the language itself.
    if(mode != 2)
    	ret = mode;
    else
    	ret = LevelConfig.getDefaultLanguage();
    return ret;
}

public OptionTable()
{
    selected = 7;
    mode = 2;
    short[] temp = new short[4];
    temp[0] = 7;
    temp[1] = 28;
    temp[2] = 31;
    temp[3] = 38;
    values = new short[4];
    for(int i = 0; i < values.length; i++)
        values[i] = temp[i];

}

public final void select(short language)
{
    if(indexOf(language) == -1)
        selected = 7;
    else
        selected = language;
}
}
