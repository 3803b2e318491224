package choco;

/**
 * Stand-in for the Choco 1.x API, handed on to choco-solver 4.10.17: thrown when a domain becomes
 * empty or a constraint fails.
 */
public class ContradictionException extends Exception {
}
