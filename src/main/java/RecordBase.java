/**
 * Base of the record streams. RecordStream keeps all of its state itself, so this adds nothing.
 */
public abstract class RecordBase
{
}
