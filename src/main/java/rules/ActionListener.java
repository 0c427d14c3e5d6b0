package rules;

/**
 * Kind of schedule of an answering rule. The order is the one the rule screens read through
 * ordinal(): 0 days of the week, 1 specific dates, 2 holidays, 3 always, 4 dates with days,
 * 5 custom (4 and 5 share a label), 6 none.
 */
public enum ActionListener {
    TYPE_DOW,
    TYPE_SD,
    TYPE_HOLIDAYS,
    TYPE_ALWAYS,
    TYPE_SD_DOW,
    TYPE_CUSTOM,
    TYPE_NONE
}
