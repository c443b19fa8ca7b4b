# The test-fight kit, given to the player running it: armour, a totem in the offhand, and what the bots fight with.
clear @s
item replace entity @s armor.head with minecraft:diamond_helmet
item replace entity @s armor.chest with minecraft:diamond_chestplate
item replace entity @s armor.legs with minecraft:diamond_leggings
item replace entity @s armor.feet with minecraft:diamond_boots
item replace entity @s weapon.offhand with minecraft:totem_of_undying
give @s minecraft:stone_sword
give @s minecraft:shield
give @s minecraft:creeper_spawn_egg 64
give @s minecraft:tnt 64
give @s minecraft:cobblestone 64
give @s minecraft:cobweb 16
give @s minecraft:ender_pearl 16
give @s minecraft:golden_apple 16
give @s minecraft:bow
give @s minecraft:crossbow
give @s minecraft:arrow 32
give @s minecraft:tipped_arrow[minecraft:potion_contents={potion:"minecraft:slowness"}] 8
give @s minecraft:tipped_arrow[minecraft:potion_contents={potion:"minecraft:harming"}] 8
give @s minecraft:wind_charge 16
give @s minecraft:water_bucket
give @s minecraft:totem_of_undying 3
