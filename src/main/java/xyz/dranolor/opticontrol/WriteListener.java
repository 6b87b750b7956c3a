/*
 * Callback contract the host context implements; MainFragment sends every channel command line
 * through WriteData.
 */
package xyz.dranolor.opticontrol;

public interface WriteListener {

    void WriteData(String datatowrite);

    void updateCh1();
    void updateCh2();
    void updateCh3();
    void updateCh4();
    void updateCh5();
    void updateCh6();
    void updateCh7();
    void updateCh8();
    void updateCh9();
    void updateCh10();

}
