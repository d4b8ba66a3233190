package di

/**
 * A type that can be bound in DependencyProvider.
 */
interface Dependency
