/*
 * Chooses and places the marker sprite for one point of a movement path. createPathTag reads the
 * points two entries before and two entries after the given index. It turns the incoming and
 * outgoing steps into digit codes, joins them into a texture name and passes that name, with a
 * vertical offset, to EntityFactory. The class holds no state beyond the constant DIRECTIONS
 * table.
 */
package com.symenix.util;

import com.symenix.constant.TextureEnum;
import com.symenix.scene.BaseScene;

import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.sprite.Sprite;

public class TmxUtils {

    /**
     * Indexed by one digit of the built code: 1 to 4 name the directions, and index 0 gives the
     * "2" that joins two directions, so the code "104" reads as "UP2LEFT".
     */
    private static final String[] DIRECTIONS = {"2", "UP", "RIGHT", "DOWN", "LEFT"};

    /**
     * Requires index - 2 >= 0 and index + 2 inside both coordinate arrays, otherwise the reads
     * below throw ArrayIndexOutOfBoundsException; isStaminaEnough picks the PATH_SNE_ or the PATH_
     * texture family.
     */
    public static Sprite createPathTag(int index, PathModifier.Path path, BaseScene scene, boolean isStaminaEnough) {
        // Default shift; only the LEFT2LEFT and RIGHT2RIGHT diagonal textures change it below.
        float yOffset = -30f;
        float[] xs = path.getCoordinatesX();
        float[] ys = path.getCoordinatesY();
        float x1 = xs[index - 2];
        float y1 = ys[index - 2];
        float x2 = xs[index];
        float y2 = ys[index];
        float x3 = xs[index + 2];
        float y3 = ys[index + 2];
        StringBuilder sb = new StringBuilder(5);

        // Stays "test" only when the two points coincide, and parsing its letters as digits below
        // then throws NumberFormatException.
        String previousDirection = "test";
        // Increasing y gives 1 and decreasing y gives 3; decreasing x gives 4 and increasing x
        // gives 2, with the x digit first in diagonals, e.g. (10,5) to (4,9) gives "41".
        if (x1 > x2 && y1 < y2) {
            previousDirection = "41";
        } else if (x1 == x2 && y1 < y2) {
            // 上
            previousDirection = "1";
        } else if (x1 < x2 && y1 < y2) {
            previousDirection = "21";
        } else if (x1 > x2 && y1 == y2) {
            // 左
            previousDirection = "4";
        } else if (x1 < x2 && y1 == y2) {
            // 右
            previousDirection = "2";
        } else if (x1 > x2 && y1 > y2) {
            previousDirection = "43";
        } else if (x1 == x2 && y1 > y2) {
            // 下
            previousDirection = "3";
        } else if (x1 < x2 && y1 > y2) {
            previousDirection = "23";
        }
        // The same classification for the step from the tag point to the point two entries ahead.
        String nextDirection = "test";
        if (x2 > x3 && y2 < y3) {
            nextDirection = "41";
        } else if (x2 == x3 && y2 < y3) {
            // 上
            nextDirection = "1";
        } else if (x2 < x3 && y2 < y3) {
            nextDirection = "21";
        } else if (x2 > x3 && y2 == y3) {
            // 左
            nextDirection = "4";
        } else if (x2 < x3 && y2 == y3) {
            // 右
            nextDirection = "2";
        } else if (x2 > x3 && y2 > y3) {
            nextDirection = "43";
        } else if (x2 == x3 && y2 > y3) {
            // 下
            nextDirection = "3";
        } else if (x2 < x3 && y2 > y3) {
            nextDirection = "23";
        }
        // When both steps share a code, only that code is used, so "2" and "2" give PATH_RIGHT.
        if (!nextDirection.equals(previousDirection)) {
            // Between two diagonals the incoming code is cut to its first digit that also appears
            // in the outgoing code: "41" then "43" share 4, which builds "4043", i.e.
            // PATH_LEFT2LEFTDOWN.
            if (previousDirection.length() == 2 && nextDirection.length() == 2) {
                for (int i = 0; i < previousDirection.length(); i++) {
                    String testDirection = previousDirection.substring(i, i + 1);
                    if (nextDirection.indexOf(testDirection) >= 0) {
                        previousDirection = testDirection;
                        break;
                    }
                }
                // Still two digits means the diagonals share no digit, as in "41" into "23".
                if (previousDirection.length() == 2) {
                    throw new RuntimeException("Found unexpected direction:" + previousDirection + "to" + nextDirection);
                }
            }
            sb.append(previousDirection);
            sb.append(0);
        }
        sb.append(nextDirection);

        StringBuilder directionSb = new StringBuilder(25);
        if (isStaminaEnough) {
            directionSb.append("PATH_SNE_");
        } else {
            directionSb.append("PATH_");
        }
        // Each character is one digit, so "4043" maps to LEFT, 2, LEFT, DOWN.
        for (int i = 0; i < sb.length(); i++) {
            String directionIndexString = sb.substring(i, i + 1);
            int directionIndex = Integer.parseInt(directionIndexString);
            directionSb.append(DIRECTIONS[directionIndex]);
        }
        String directionStr = directionSb.toString();
        // A straight vertical step turning into a straight horizontal step, or the reverse,
        // collapses to the outgoing direction: "1" then "4" builds PATH_UP2LEFT and ends as
        // PATH_LEFT.
        if ("PATH_UP2LEFT".equals(directionStr)) {
            directionStr = "PATH_LEFT";
        }
        if ("PATH_UP2RIGHT".equals(directionStr)) {
            directionStr = "PATH_RIGHT";
        }
        if ("PATH_DOWN2LEFT".equals(directionStr)) {
            directionStr = "PATH_LEFT";
        }
        if ("PATH_DOWN2RIGHT".equals(directionStr)) {
            directionStr = "PATH_RIGHT";
        }
        if ("PATH_LEFT2DOWN".equals(directionStr)) {
            directionStr = "PATH_DOWN";
        }
        if ("PATH_LEFT2UP".equals(directionStr)) {
            directionStr = "PATH_UP";
        }
        if ("PATH_RIGHT2DOWN".equals(directionStr)) {
            directionStr = "PATH_DOWN";
        }
        if ("PATH_RIGHT2UP".equals(directionStr)) {
            directionStr = "PATH_UP";
        }


        // The same eight collapses for the PATH_SNE_ family.
        if ("PATH_SNE_UP2LEFT".equals(directionStr)) {
            directionStr = "PATH_SNE_LEFT";
        }
        if ("PATH_SNE_UP2RIGHT".equals(directionStr)) {
            directionStr = "PATH_SNE_RIGHT";
        }
        if ("PATH_SNE_DOWN2LEFT".equals(directionStr)) {
            directionStr = "PATH_SNE_LEFT";
        }
        if ("PATH_SNE_DOWN2RIGHT".equals(directionStr)) {
            directionStr = "PATH_SNE_RIGHT";
        }
        if ("PATH_SNE_LEFT2DOWN".equals(directionStr)) {
            directionStr = "PATH_SNE_DOWN";
        }
        if ("PATH_SNE_LEFT2UP".equals(directionStr)) {
            directionStr = "PATH_SNE_UP";
        }
        if ("PATH_SNE_RIGHT2DOWN".equals(directionStr)) {
            directionStr = "PATH_SNE_DOWN";
        }
        if ("PATH_SNE_RIGHT2UP".equals(directionStr)) {
            directionStr = "PATH_SNE_UP";
        }

        // Enum.valueOf throws IllegalArgumentException when no TextureEnum constant has the built
        // name.
        TextureEnum pathTextureEnum = TextureEnum.valueOf(directionStr);
        // Horizontal-into-down-diagonal tags use -35 and horizontal-into-up-diagonal tags use -25.
        if (pathTextureEnum == TextureEnum.PATH_LEFT2LEFTDOWN
                || pathTextureEnum == TextureEnum.PATH_RIGHT2RIGHTDOWN
                || pathTextureEnum == TextureEnum.PATH_SNE_LEFT2LEFTDOWN
                || pathTextureEnum == TextureEnum.PATH_SNE_RIGHT2RIGHTDOWN) {
            yOffset = -35f;
        } else if (pathTextureEnum == TextureEnum.PATH_LEFT2LEFTUP
                || pathTextureEnum == TextureEnum.PATH_RIGHT2RIGHTUP
                || pathTextureEnum == TextureEnum.PATH_SNE_LEFT2LEFTUP
                || pathTextureEnum == TextureEnum.PATH_SNE_RIGHT2RIGHTUP) {
            yOffset = -25f;
        }
        // Placed at the middle point (x2, y2), moved on y by yOffset.
        Sprite pathTag = EntityFactory.getInstance().createACImageSprite(pathTextureEnum, xs[index], ys[index] + yOffset, scene);
        return pathTag;
    }
}
