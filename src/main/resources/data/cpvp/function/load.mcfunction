# Creates the objective the tourney sets before each round's cpvp:kit.
scoreboard objectives add cpvp.kit dummy
