# The round kit (run as each fighter after its cpvp.kit score is set): kit 1 is the player's saved kit, else the test-fight kit.
execute if score @s cpvp.kit matches 1 run creeperpvp kit apply
