/*
 * Holds a mutable width and height pair with plain getters and setters.
 */
package com.belsato.cat.on.screen;

public class CustomSnakeDimension {
    private int snakeHeight;
    private int snakeWidth;

    /**
     * Takes width first as x and height second as y, the reverse of the field order.
     */
    public CustomSnakeDimension(int x , int y) {
        this.snakeHeight=y;
        this.snakeWidth=x;
    }

    public int getSnakeHeight() {
        return snakeHeight;
    }

    public void setSnakeHeight(int snakeHeight) {
        this.snakeHeight = snakeHeight;
    }

    public int getSnakeWidth() {
        return snakeWidth;
    }

    public void setSnakeWidth(int snakeWidth) {
        this.snakeWidth = snakeWidth;
    }
}
