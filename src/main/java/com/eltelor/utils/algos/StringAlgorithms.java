/*
 * Computes the Levenshtein edit distance between two strings by dynamic programming, in two ways
 * that give the same result: calculate fills each cell with its own varargs min and
 * substitution-cost helpers, while levenshteinDistance passes char arrays to dist, which fills the
 * table's first row and column before the inner cells. Both need a table of (m+1) by (n+1) ints
 * and return its last cell. Null strings throw NullPointerException.
 */
package com.eltelor.utils.algos;

public class StringAlgorithms
{
    //computes the Levenshtein distance between two strings
    public static int calculate(String x, String y) {
        // dp[i][j] holds the distance between the first i chars of x and the first j chars of y,
        // so row 0 and column 0 cost j and i insertions or deletions.
        int[][] dp = new int[x.length() + 1][y.length() + 1];

        for (int i = 0; i <= x.length(); i++) {
            for (int j = 0; j <= y.length(); j++) {
                if (i == 0) {
                    dp[i][j] = j;
                }
                else if (j == 0) {
                    dp[i][j] = i;
                }
                else {
                    // Takes the cheapest of substitution or match, deletion and insertion; for x
                    // "ab" and y "b", dp[1][1] is 1 and dp[2][1] = min(dp[1][0]+0, dp[1][1]+1,
                    // dp[2][0]+1) = min(1, 2, 3) = 1.
                    dp[i][j] = min(dp[i - 1][j - 1]
                                    + costOfSubstitution(x.charAt(i - 1), y.charAt(j - 1)),
                            dp[i - 1][j] + 1,
                            dp[i][j - 1] + 1);
                }
            }
        }

        return dp[x.length()][y.length()];
    }

    public static int costOfSubstitution(char a, char b) {
        return a == b ? 0 : 1;
    }

    public static int min(int... numbers) {
        // At least one argument is needed; an empty call throws ArrayIndexOutOfBoundsException.
        int smallest = numbers[0];
        for (int number : numbers) {
            if (number < smallest) {
                smallest = number;
            }
        }
        return smallest;
    }


    //Levenshtein distance on the character arrays of both strings
    public static int levenshteinDistance(String s1, String s2){
        return dist(s1.toCharArray(), s2.toCharArray());
    }

    public static int dist(char[] s1, char[] s2) {

        int[][] dp = new int[s1.length + 1][s2.length + 1];

        for (int i = 0; i < s1.length + 1; i++) {
            dp[i][0] = i;
        }

        for (int j = 0; j < s2.length + 1; j++) {
            dp[0][j] = j;
        }

        for (int i = 1; i < s1.length + 1; i++) {
            for (int j = 1; j < s2.length + 1; j++) {

                int delete = dp[i - 1][j] + 1;
                int insert = dp[i][j - 1] + 1;
                int substitute = dp[i - 1][j - 1];

                if (s1[i - 1] != s2[j - 1]) {
                    substitute += 1;
                }
                dp[i][j] = Math.min(Math.min(delete, insert), substitute);
            }
        }

        return dp[s1.length][s2.length];
    }
}
