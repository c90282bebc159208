package net.calvevia.bee.proxy.core.enums;

public interface DataCategory {

    /**
     * Java BOOLEAN
     */
    int BOOLEAN=0;

    /**
     * Java NCHAR
     */
    int CHARACTER=1;


    /**
     * Java INTEGER
     */
    int INTEGER=2;

    /**
     * Java DECIMAL
     */
    int DECIMAL=3;

    /**
     * Java DATE
     */
    int DATE=4;

    /**
     * Java TIME
     */
    int TIME=5;

    /**
     * Java DATE_TIME
     */
    int DATE_TIME=6;


    /**
     * Java BLOB
     */
    int INPUT_STREAM=7;

    int MAX_CHARACTER_SIZE =8000;

    int MAX_INTEGER_SIZE =10;

    int MAX_UNSIGNED_INTEGER_SIZE =9;

    int MAX_LONG_SIZE =20;

    int MAX_UNSIGNED_LONG_SIZE =19;

    int MAX_NUMBER=255;

}
