package unnamed;

/**
 * Type of main.cityFilter (declared, not used).
 */
final class CityFilter {
}
