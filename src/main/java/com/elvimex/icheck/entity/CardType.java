/*
 * Groups three CardData records under the fixed slots UB1, UB2 and UB3. Each slot stays null until
 * its setter is called.
 */
package com.elvimex.icheck.entity;

public class CardType {
    CardData UB1;
    CardData UB2;
    CardData UB3;

    public CardData getUB1() {
        return UB1;
    }

    public void setUB1(CardData UB1) {
        this.UB1 = UB1;
    }

    public CardData getUB2() {
        return UB2;
    }

    public void setUB2(CardData UB2) {
        this.UB2 = UB2;
    }

    public CardData getUB3() {
        return UB3;
    }

    public void setUB3(CardData UB3) {
        this.UB3 = UB3;
    }
}
