/*
 * Declares an empty helper class with no fields or methods.
 */
package fi.fenvivio.rabbitry.Rabbits;

public class RabbitsHelper {

}
