/*
 * Describes an age span as two Age values, each a count in weeks, months or years, and compares
 * ages by converting every count to fractional years through AgeUnit.numberOfYears. Membership
 * tests, boundary tests and the static comparison helpers all work on those converted values, so
 * units can be mixed freely. The static overlaps check is built from those helpers, and Age is an
 * inner class, so each Age belongs to an enclosing AgeRange instance.
 */
package com.zalnolin.immunizations.model;

public class AgeRange {

    Age start;
    Age end;

    /**
     * Keeps the given Age objects as they are; the other two constructors build their own Age
     * values bound to this range.
     */
    public AgeRange(Age start_age, Age end_age) {
        start = start_age;
        end = end_age;
    }

    public AgeRange(int start_age, int end_age, AgeUnit unit) {
        start = new Age(start_age, unit);
        end = new Age(end_age, unit);
    }

    /**
     * Throws when either unit name is not one of week, month or year, as AgeUnit.fromString
     * decides.
     */
    public AgeRange(int start_age, int end_age, String startUnit, String endUnit) throws Exception {
        start = new Age(start_age, AgeUnit.fromString(startUnit));
        end = new Age(end_age, AgeUnit.fromString(endUnit));
    }

    public Age getStart() {
        return start;
    }

    public Age getEnd() {
        return end;
    }

    /**
     * With isStart true the span is open at the start and closed at the end; otherwise it is
     * closed at the start and open at the end. For a 2 to 4 month range, an age of 2 months
     * compares 0.1667 > 0.1667 and returns false when isStart is true, but returns true when it is
     * false.
     */
    public boolean contains(int age, AgeUnit unit, boolean isStart) {
        float startYears = start.unit.numberOfYears(start.age);
        float endYears = end.unit.numberOfYears(end.age);
        float ageYears = unit.numberOfYears(age);

        if(isStart) {
            if(ageYears > startYears && ageYears <= endYears) {
                return true;
            } else {
                return false;
            }
        } else {
            if(ageYears >= startYears && ageYears < endYears) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses exact float equality after conversion, so an age of 12 months matches a start of 1
     * year.
     */
    public boolean startOfRange(int age, AgeUnit unit) {
        float startYears = start.unit.numberOfYears(start.age);
        float ageYears = unit.numberOfYears(age);

        if(ageYears == startYears) {
            return true;
        } else {
            return false;
        }
    }

    public boolean endOfRange(int age, AgeUnit unit) {
        float endYears = end.unit.numberOfYears(end.age);
        float ageYears = unit.numberOfYears(age);

        if(ageYears == endYears) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares lengths, like isLess, so 12 months is equal to 1 year.
     */
    public static boolean isEqual(Age a, Age b) {
        return a.numberOfYears() == b.numberOfYears();
    }

    public static boolean isLess(Age a, Age b) {
        return a.numberOfYears() < b.numberOfYears();
    }

    public static boolean isLessOrEqual(Age a, Age b) {
        return isLess(a, b) || isEqual(a, b);
    }

    /**
     * Strictly greater, because it negates less-or-equal.
     */
    public static boolean isMore(Age a, Age b) {
        return !isLessOrEqual(a, b);
    }

    /**
     * Built from isLess alone.
     */
    public static boolean isMoreOrEqual(Age a, Age b) {
        return !isLess(a, b);
    }

    public float lengthInYears() {
        return end.numberOfYears() - start.numberOfYears();
    }

    /**
     * True when either end of a falls strictly inside b, when the starts match and a begins before
     * b ends, when the ends match and a ends after b starts, or when a strictly encloses b. Ranges
     * that only touch do not overlap: a of 0 to 2 months and b of 2 to 4 months fails every
     * clause, because a's end is not more than b's start.
     */
    public static boolean overlaps(AgeRange a, AgeRange b) {
        if (
                (isMore(a.getStart(), b.getStart()) && isLess(a.getStart(), b.getEnd())) ||
                        (isMore(a.getEnd(), b.getStart()) && isLess(a.getEnd(), b.getEnd())) ||
                        (isEqual(a.getStart(), b.getStart()) && isEqual(a.getEnd(), b.getEnd())) ||
                        (isEqual(a.getStart(), b.getStart()) && isLess(a.getStart(), b.getEnd())) ||
                        (isMore(a.getEnd(), b.getStart()) && isEqual(a.getEnd(), b.getEnd())) ||
                        (isLess(a.getStart(), b.getStart()) && isMore(a.getEnd(), b.getEnd()))
                ) {
            return true;
        } else {
            return false;
        }
    }

    public class Age {
        int age;
        AgeUnit unit;

        public Age(int age, AgeUnit unit) {
            this.age = age;
            this.unit = unit;
        }

        public int getAge() {
            return age;
        }

        public AgeUnit getUnit() {
            return unit;
        }

        public float numberOfYears() {
            return unit.numberOfYears(age);
        }
    }

    public enum AgeUnit {
        week,
        month,
        year;

        /**
         * Week counts are divided by a fixed divisor and month counts by 12, so 6 months gives
         * 0.5; year counts pass through unchanged.
         */
        public float numberOfYears(int age) {
            switch (this) {
                case week:
                    return age / 52.17857f;
                case month:
                    return age / 12.0f;
                case year:
                    return age;
                default:
                    return 0;
            }
        }

        /**
         * Matching is exact and case sensitive; any other name throws a checked Exception that
         * includes the bad value.
         */
        public static AgeUnit fromString(String unitName) throws Exception {
            // A null unitName throws NullPointerException from the switch.
            switch (unitName) {
                case "week":
                    return week;
                case "month":
                    return month;
                case "year":
                    return year;
                default:
                    throw new Exception("Unknown age unit type " + unitName);
            }
        }
    }

}
