// Stand-in for the clash engine's configuration slots: ClashManager keeps one Configuration per slot. The order is
// part of the binder protocol (a slot travels as its ordinal).
package clash.shared.core.model.types.config

enum class Slot { Primary, Secondary }
