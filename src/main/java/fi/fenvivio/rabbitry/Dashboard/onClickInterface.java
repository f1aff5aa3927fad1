package fi.fenvivio.rabbitry.Dashboard;

/**
 * Told which dashboard tile was clicked.
 */
public interface onClickInterface {
    void setClick(int position);
}
